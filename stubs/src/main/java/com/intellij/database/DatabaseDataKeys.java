// Stand-in for the database plug-in: its data-context keys.
package com.intellij.database;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.openapi.actionSystem.DataKey;

public final class DatabaseDataKeys {
  public static final DataKey<DataGrid> DATA_GRID_KEY = DataKey.create("DATA_GRID_KEY");
}
