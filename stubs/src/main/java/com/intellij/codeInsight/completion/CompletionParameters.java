// Stand-in for the host platform: where completion was asked for: the element at the caret in a copy of the file that
// holds the dummy identifier, and the file itself.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final int myOffset;
  private final CompletionType myType;

  public CompletionParameters(PsiElement position, PsiFile originalFile, int offset, CompletionType type) {
    myPosition = position;
    myOriginalFile = originalFile;
    myOffset = offset;
    myType = type;
  }

  public PsiElement getPosition() { return myPosition; }

  public PsiFile getOriginalFile() { return myOriginalFile; }

  public int getOffset() { return myOffset; }

  public CompletionType getCompletionType() { return myType; }
}
