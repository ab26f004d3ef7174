// Stand-in for the database plug-in: a view beside a data grid's table.
package com.intellij.database.datagrid;

import javax.swing.JComponent;

public interface RemovableView {
  JComponent getViewComponent();

  void onRemoved();
}
