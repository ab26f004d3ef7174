// Stand-in for the host platform: visits the elements of a syntax tree.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public static final PsiElementVisitor EMPTY_VISITOR = new PsiElementVisitor() {};

  public void visitElement(PsiElement element) {}
}
