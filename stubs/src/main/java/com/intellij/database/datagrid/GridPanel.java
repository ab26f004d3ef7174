// Stand-in for the database plug-in: the panel of a data grid, with views beside the table.
package com.intellij.database.datagrid;

public interface GridPanel {
  enum ViewPosition { BOTTOM, RIGHT }

  RemovableView getSideView(ViewPosition position);

  void putSideView(RemovableView view, ViewPosition position, Object anchor);

  void removeSideView(RemovableView view);
}
