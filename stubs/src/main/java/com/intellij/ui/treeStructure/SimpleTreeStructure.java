// Stand-in for the host platform: a tree structure over simple nodes.
package com.intellij.ui.treeStructure;

public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();

  public Object[] getChildElements(Object element) { return ((SimpleNode)element).getChildren(); }

  /** Cleans up the cached children of the caching nodes built so far. */
  public void clearCaches() { clear(getRootElement()); }

  private static void clear(Object element) {
    if (element instanceof CachingSimpleNode node && node.getCached() != null) {
      for (SimpleNode child : node.getCached()) clear(child);
      node.cleanUpCache();
    }
  }
}
