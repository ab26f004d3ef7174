// Stand-in for the database plug-in: a column of a data grid.
package com.intellij.database.datagrid;

public interface GridColumn {
  int getColumnNumber();

  String getName();

  String getTypeName();
}
