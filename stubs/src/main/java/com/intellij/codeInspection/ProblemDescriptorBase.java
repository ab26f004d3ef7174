// Stand-in for the host platform: the plain problem descriptor.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final String myDescription;
  private final ProblemHighlightType myType;
  private final List<LocalQuickFix> myFixes;

  public ProblemDescriptorBase(PsiElement start, PsiElement end, String description, ProblemHighlightType type, boolean onTheFly,
                               LocalQuickFix... fixes) {
    // The end element is dropped here. The platform's descriptor keeps it and spans from start to
    // end.
    myStart = start;
    myDescription = description;
    myType = type;
    myFixes = List.of(fixes);
  }

  @Override
  public PsiElement getPsiElement() { return myStart; }

  @Override
  public PsiElement getStartElement() { return myStart; }

  @Override
  public String getDescriptionTemplate() { return myDescription; }

  @Override
  public ProblemHighlightType getHighlightType() { return myType; }

  @Override
  public List<LocalQuickFix> getFixes() { return myFixes; }
}
