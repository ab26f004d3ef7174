// Stand-in for the host platform: walks a tree from its roots in pre-order, going into the nodes that expand allows.
package com.intellij.util.containers;

import com.intellij.openapi.util.Condition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * The whole walk runs when the traverser is made, unlike the host's, which walks lazily while
 * iterated.
 */
public class JBTreeTraverser<T> extends JBIterable<T> {
  private final Iterable<? extends T> myRoots;
  private final Function<? super T, ? extends Iterable<? extends T>> myChildren;

  public JBTreeTraverser(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children, Condition<? super T> expand) {
    super(walk(roots, children, expand));
    myRoots = roots;
    myChildren = children;
  }

  public JBTreeTraverser<T> expand(Condition<? super T> condition) { return new JBTreeTraverser<>(myRoots, myChildren, condition); }

  private static <T> List<T> walk(Iterable<? extends T> roots, Function<? super T, ? extends Iterable<? extends T>> children, Condition<? super T> expand) {
    List<T> out = new ArrayList<>();
    for (T root : roots) {
      out.add(root);
      if (expand.value(root)) out.addAll(walk(children.apply(root), children, expand));
    }
    return out;
  }
}
