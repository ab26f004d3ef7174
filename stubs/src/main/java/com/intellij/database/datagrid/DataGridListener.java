// Stand-in for the database plug-in: listens to a data grid's changes.
package com.intellij.database.datagrid;

public interface DataGridListener {
  default void onContentChanged(DataGrid dataGrid, GridRequestSource.RequestPlace place) {}
}
