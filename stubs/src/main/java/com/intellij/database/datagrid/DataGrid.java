// Stand-in for the database plug-in: a data grid (a table of query results) with its panel, model and listeners.
package com.intellij.database.datagrid;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

public interface DataGrid extends UserDataHolder, Disposable {
  GridPanel getPanel();

  GridModel getDataModel();

  /** Listens until the disposable is disposed. */
  void addDataGridListener(DataGridListener listener, Disposable disposable);
}
