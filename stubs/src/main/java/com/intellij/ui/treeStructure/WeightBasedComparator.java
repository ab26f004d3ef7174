// Stand-in for the host platform: orders tree nodes by weight, then (when asked) by name.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import java.util.Comparator;

public class WeightBasedComparator implements Comparator<NodeDescriptor<?>> {
  private final boolean myCompareToString;

  public WeightBasedComparator(boolean compareToString) { myCompareToString = compareToString; }

  @Override
  public int compare(NodeDescriptor<?> o1, NodeDescriptor<?> o2) {
    int result = Integer.compare(o1.getWeight(), o2.getWeight());
    return result != 0 || !myCompareToString ? result : String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
  }
}
