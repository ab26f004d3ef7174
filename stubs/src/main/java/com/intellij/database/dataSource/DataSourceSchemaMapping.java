// Stand-in for the database plug-in: which schemas of a data source are introspected.
package com.intellij.database.dataSource;

import com.intellij.database.model.DasObject;

import java.util.Set;

public final class DataSourceSchemaMapping {
  public static boolean isIntrospected(Set<String> scope, DasObject schema) { return scope.contains(schema.getName()); }
}
