// Stand-in for the host platform: a Swing tree model built from a tree structure (each tree node holds its descriptor;
// children in the comparator's order); invalidateAsync builds it anew and tells the listeners.
package com.intellij.ui.tree;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CompletableFuture;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Builds the whole tree at once, on the first getRoot and on each invalidateAsync, whose future is
 * already complete; the platform model builds nodes lazily in the background.
 */
public class StructureTreeModel<S extends SimpleTreeStructure> extends DefaultTreeModel implements Disposable {
  private final S myStructure;
  private final Comparator<? super NodeDescriptor<?>> myComparator;

  public StructureTreeModel(S structure, Comparator<? super NodeDescriptor<?>> comparator, Object parent) {
    super(null);
    myStructure = structure;
    myComparator = comparator;
    if (parent instanceof Disposable disposable) Disposer.register(disposable, this);
  }

  @Override
  public synchronized Object getRoot() {
    if (super.getRoot() == null) setRoot(build(myStructure.getRootElement()));
    return super.getRoot();
  }

  private DefaultMutableTreeNode build(Object element) {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
    Object[] children = myStructure.getChildElements(element).clone();
    Arrays.sort(children, (a, b) -> myComparator.compare((NodeDescriptor<?>)a, (NodeDescriptor<?>)b));
    for (Object child : children) node.add(build(child));
    return node;
  }

  public CompletableFuture<?> invalidateAsync() {
    synchronized (this) {
      setRoot(build(myStructure.getRootElement()));
    }
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void dispose() {}
}
