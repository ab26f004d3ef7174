// Stand-in for the host platform: the plain problem descriptor.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.List;

public class ProblemDescriptorBase implements ProblemDescriptor {
  private final PsiElement myStart;
  private final PsiElement myEnd;
  private final String myDescription;
  private final ProblemHighlightType myType;
  private final boolean myOnTheFly;
  private final List<LocalQuickFix> myFixes;

  public ProblemDescriptorBase(PsiElement start, PsiElement end, String description, ProblemHighlightType type, boolean onTheFly,
                               LocalQuickFix... fixes) {
    myStart = start;
    myEnd = end;
    myDescription = description;
    myType = type;
    myOnTheFly = onTheFly;
    myFixes = List.of(fixes);
  }

  @Override
  public PsiElement getPsiElement() { return myStart; }

  @Override
  public PsiElement getStartElement() { return myStart; }

  @Override
  public PsiElement getEndElement() { return myEnd; }

  @Override
  public String getDescriptionTemplate() { return myDescription; }

  @Override
  public ProblemHighlightType getHighlightType() { return myType; }

  @Override
  public boolean isOnTheFly() { return myOnTheFly; }

  @Override
  public List<LocalQuickFix> getFixes() { return myFixes; }
}
