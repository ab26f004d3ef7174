// Stand-in for the database plug-in: the columns and rows a data grid shows.
package com.intellij.database.datagrid;

import java.util.List;

public interface GridModel {
  List<GridColumn> getColumns();

  int getRowCount();

  Object getValueAt(int row, int column);
}
