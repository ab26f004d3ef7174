// Stand-in for the host platform: what completion is set up with before the file is copied: the text put at the caret.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiFile;

public final class CompletionInitializationContext {
  public static final String DUMMY_IDENTIFIER = "CompletionDummy ";
  private final PsiFile myFile;
  private final int myOffset;
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  public CompletionInitializationContext(PsiFile file, int offset) {
    myFile = file;
    myOffset = offset;
  }

  public PsiFile getFile() { return myFile; }

  public int getStartOffset() { return myOffset; }

  public String getDummyIdentifier() { return myDummyIdentifier; }

  public void setDummyIdentifier(String dummyIdentifier) { myDummyIdentifier = dummyIdentifier; }
}
