// Stand-in for the database plug-in: where a grid request comes from.
package com.intellij.database.datagrid;

public final class GridRequestSource {
  public interface RequestPlace {}
}
