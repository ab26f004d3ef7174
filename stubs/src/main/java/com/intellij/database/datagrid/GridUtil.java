// Stand-in for the database plug-in: grid helpers and keys.
package com.intellij.database.datagrid;

import com.intellij.openapi.util.Key;

public final class GridUtil {
  /** Set on grids shown as results inside an editor. */
  public static final Key<Boolean> IN_EDITOR_RESULTS = Key.create("IN_EDITOR_RESULTS");
}
