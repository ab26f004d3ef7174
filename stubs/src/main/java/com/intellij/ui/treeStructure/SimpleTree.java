// Stand-in for the host platform: a Swing tree of simple nodes.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class SimpleTree extends JTree {
  public SimpleTree() { super(new javax.swing.tree.DefaultTreeModel(null)); }

  /** The simple node of the selected row, or null. */
  public SimpleNode getSelectedNode() {
    TreePath path = getSelectionPath();
    Object node = path == null ? null : path.getLastPathComponent();
    Object value = node instanceof DefaultMutableTreeNode treeNode ? treeNode.getUserObject() : node;
    return value instanceof SimpleNode simpleNode ? simpleNode : null;
  }
}
