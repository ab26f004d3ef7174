// Stand-in for the host platform: an element of a file's syntax tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  Project getProject();

  Language getLanguage();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  PsiElement getLastChild();

  PsiElement getNextSibling();

  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  TextRange getTextRange();

  int getTextLength();

  default PsiElement getNavigationElement() { return this; }

  default int getTextOffset() { return getTextRange().getStartOffset(); }

  String getText();

  /** The leaf at the offset, counted from this element's start. */
  PsiElement findElementAt(int offset);

  void accept(PsiElementVisitor visitor);

  /** Puts the element in this one's place, writes the change to the document and returns the element. */
  PsiElement replace(PsiElement newElement);

  PsiReference getReference();

  ASTNode getNode();
}
