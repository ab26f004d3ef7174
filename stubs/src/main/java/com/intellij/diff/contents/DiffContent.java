// Stand-in for the host platform: one side of a diff.
package com.intellij.diff.contents;

public final class DiffContent {
  private final String myText;

  public DiffContent(String text) { myText = text; }

  public String getText() { return myText; }
}
