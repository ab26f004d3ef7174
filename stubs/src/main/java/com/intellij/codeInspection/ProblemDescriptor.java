// Stand-in for the host platform: a problem found by an inspection, from its start element to its end element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface ProblemDescriptor {
  /** The start element. */
  PsiElement getPsiElement();

  PsiElement getStartElement();

  String getDescriptionTemplate();

  ProblemHighlightType getHighlightType();

  List<LocalQuickFix> getFixes();
}
