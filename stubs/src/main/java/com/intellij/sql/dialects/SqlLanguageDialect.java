// Stand-in for the SQL plug-in: an SQL dialect.
package com.intellij.sql.dialects;

import com.intellij.database.Dbms;

public interface SqlLanguageDialect {
  Dbms getDbms();
}
