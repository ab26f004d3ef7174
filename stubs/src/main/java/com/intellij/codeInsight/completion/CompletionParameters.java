// Stand-in for the host platform: where completion was asked for: the element at the caret in a copy of the file that
// holds the dummy identifier.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public final class CompletionParameters {
  private final PsiElement myPosition;
  private final CompletionType myType;

  public CompletionParameters(PsiElement position, CompletionType type) {
    myPosition = position;
    myType = type;
  }

  public PsiElement getPosition() { return myPosition; }

  public CompletionType getCompletionType() { return myType; }
}
