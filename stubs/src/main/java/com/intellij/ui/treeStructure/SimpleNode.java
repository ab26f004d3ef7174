// Stand-in for the host platform: a node of a simple tree, with its presentation and children.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

public abstract class SimpleNode extends NodeDescriptor<Object> {
  public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];
  private final PresentationData myPresentation = new PresentationData();

  protected SimpleNode(Project project, NodeDescriptor<?> parentDescriptor) { super(project, parentDescriptor); }

  protected SimpleNode(SimpleNode parent) { this(parent == null ? null : parent.myProject, parent); }

  protected SimpleNode() { this(null, null); }

  public PresentationData getTemplatePresentation() { return myPresentation; }

  public abstract SimpleNode[] getChildren();

  public boolean isAutoExpandNode() { return false; }

  @Override
  public Object getElement() { return this; }

  @Override
  public String getName() { return myName != null ? myName : myPresentation.getText(); }

  @Override
  public String toString() { return getName(); }
}
