// Stand-in for the database plug-in: a data source's model, a tree of named objects under its roots.
package com.intellij.database.model;

import com.intellij.util.containers.JBTreeTraverser;

import java.util.ArrayList;
import java.util.List;

public final class DasModel {
  private final List<Node> myRoots = new ArrayList<>();

  public List<Node> getModelRoots() { return myRoots; }

  public JBTreeTraverser<DasObject> traverser() { return new JBTreeTraverser<>(myRoots, DasObject::getDasChildren, o -> true); }

  public static final class Node implements DasObject {
    private final ObjectKind myKind;
    private final String myName;
    private final Node myParent;
    private final List<Node> myChildren = new ArrayList<>();

    public Node(ObjectKind kind, String name, Node parent) {
      myKind = kind;
      myName = name;
      myParent = parent;
      if (parent != null) parent.myChildren.add(this);
    }

    @Override
    public ObjectKind getKind() { return myKind; }

    @Override
    public String getName() { return myName; }

    @Override
    public DasObject getDasParent() { return myParent; }

    @Override
    public List<Node> getDasChildren() { return myChildren; }
  }
}
