// Stand-in for the host platform: makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public final class InspectionManager {
  public ProblemDescriptor createProblemDescriptor(PsiElement startElement, PsiElement endElement, String description,
                                                  ProblemHighlightType highlightType, boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(startElement, endElement, description, highlightType, onTheFly, fixes);
  }
}
