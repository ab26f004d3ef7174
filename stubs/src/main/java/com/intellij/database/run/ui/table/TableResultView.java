// Stand-in for the database plug-in: the table of a data grid.
package com.intellij.database.run.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class TableResultView extends JTable {
  public TableResultView(TableModel model) { super(model); }
}
