// Stand-in for the host platform: the dependency on any syntax-tree change.
package com.intellij.psi.util;

public interface PsiModificationTracker {
  Object MODIFICATION_COUNT = new Object();
}
