// Stand-in for the host platform: a syntax tree element with a name.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();
}
