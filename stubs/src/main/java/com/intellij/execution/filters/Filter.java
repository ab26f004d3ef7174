// Stand-in for the host platform: finds links in a console line.
package com.intellij.execution.filters;

public interface Filter {
  Result applyFilter(String line, int entireLength);

  class Result {
    private final int myHighlightStartOffset;
    private final int myHighlightEndOffset;
    private final HyperlinkInfo myHyperlinkInfo;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      myHighlightStartOffset = highlightStartOffset;
      myHighlightEndOffset = highlightEndOffset;
      myHyperlinkInfo = hyperlinkInfo;
    }

    public int getHighlightStartOffset() { return myHighlightStartOffset; }

    public int getHighlightEndOffset() { return myHighlightEndOffset; }

    public HyperlinkInfo getHyperlinkInfo() { return myHyperlinkInfo; }
  }
}
