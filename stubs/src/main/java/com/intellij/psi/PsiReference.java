// Stand-in for the host platform: a reference from one element to the one it names.
package com.intellij.psi;

public interface PsiReference {
  PsiElement resolve();

  default boolean isReferenceTo(PsiElement element) { return element != null && element == resolve(); }
}
