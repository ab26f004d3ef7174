// Stand-in for the host platform: a tree model that hands on to the model it wraps (which builds in the caller's thread).
package com.intellij.ui.tree;

import com.intellij.openapi.Disposable;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Answers each call at once from the wrapped model in the caller's thread; the platform model
 * loads nodes in the background.
 */
public class AsyncTreeModel implements TreeModel, Disposable {
  private final TreeModel myModel;

  public AsyncTreeModel(TreeModel model, Disposable parent) { myModel = model; }

  @Override public Object getRoot() { return myModel.getRoot(); }
  @Override public Object getChild(Object parent, int index) { return myModel.getChild(parent, index); }
  @Override public int getChildCount(Object parent) { return myModel.getChildCount(parent); }
  @Override public boolean isLeaf(Object node) { return myModel.isLeaf(node); }
  @Override public void valueForPathChanged(TreePath path, Object newValue) { myModel.valueForPathChanged(path, newValue); }
  @Override public int getIndexOfChild(Object parent, Object child) { return myModel.getIndexOfChild(parent, child); }
  @Override public void addTreeModelListener(TreeModelListener l) { myModel.addTreeModelListener(l); }
  @Override public void removeTreeModelListener(TreeModelListener l) { myModel.removeTreeModelListener(l); }
  @Override public void dispose() {}
}
