// Stand-in for the host platform: a piece of a syntax tree the parser could not make sense of.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
  String getErrorDescription();
}
