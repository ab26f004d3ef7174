// Stand-in for the host platform: a tree node's descriptor (its name, icon, weight and parent).
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor<?> myParentDescriptor;
  protected String myName;

  protected NodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  public NodeDescriptor<?> getParentDescriptor() { return myParentDescriptor; }

  public String getName() { return myName; }

  /** Sort weight: lighter nodes come first. */
  public int getWeight() { return 0; }

  public abstract E getElement();

  @Override
  public String toString() { return myName; }
}
