// Stand-in for the host platform: a highlighted range of a document.
package com.intellij.openapi.editor.markup;

public final class RangeHighlighter {
  /**
   * Fixed at creation here; in the platform the offsets follow edits to the document.
   */
  private final int myStartOffset;
  private final int myEndOffset;
  private final int myLayer;
  private final TextAttributes myAttributes;
  volatile boolean myValid = true;

  RangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myLayer = layer;
    myAttributes = attributes;
  }

  public int getStartOffset() { return myStartOffset; }

  public int getEndOffset() { return myEndOffset; }

  public int getLayer() { return myLayer; }

  public TextAttributes getTextAttributes() { return myAttributes; }

  public boolean isValid() { return myValid; }
}
