// Stand-in for the host platform: a simple tree node that builds its children once, until its cache is cleaned up.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

public abstract class CachingSimpleNode extends SimpleNode {
  private SimpleNode[] myChildren;

  protected CachingSimpleNode(Project project, NodeDescriptor<?> parentDescriptor) { super(project, parentDescriptor); }

  protected CachingSimpleNode(SimpleNode parent) { super(parent); }

  protected abstract SimpleNode[] buildChildren();

  @Override
  public final SimpleNode[] getChildren() {
    if (myChildren == null) myChildren = buildChildren();
    return myChildren;
  }

  /** The children built so far (null: not built). */
  public SimpleNode[] getCached() { return myChildren; }

  public void cleanUpCache() { myChildren = null; }
}
