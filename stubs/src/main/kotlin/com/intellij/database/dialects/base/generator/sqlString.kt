// Stand-in for the database plug-in: a string as an SQL string literal.
package com.intellij.database.dialects.base.generator

val String.sqlString: String
  get() = "'" + replace("'", "''") + "'"
