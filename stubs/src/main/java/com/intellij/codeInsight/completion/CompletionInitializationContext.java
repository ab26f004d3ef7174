// Stand-in for the host platform: what completion is set up with before the file is copied: the text put at the caret.
package com.intellij.codeInsight.completion;

public final class CompletionInitializationContext {
  /**
   * Not the platform's value, which is other text; both end in a space.
   */
  public static final String DUMMY_IDENTIFIER = "CompletionDummy ";
  private String myDummyIdentifier = DUMMY_IDENTIFIER;

  public String getDummyIdentifier() { return myDummyIdentifier; }

  public void setDummyIdentifier(String dummyIdentifier) { myDummyIdentifier = dummyIdentifier; }
}
