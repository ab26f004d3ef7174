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

    public java.util.List<ResultItem> getResultItems() { return java.util.List.of(new ResultItem(myHighlightStartOffset, myHighlightEndOffset, myHyperlinkInfo)); }
  }

  /**
   * ResultItem extends Result in this stub, the reverse of the platform, where Result extends
   * ResultItem.
   */
  class ResultItem extends Result {
    public ResultItem(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) { super(highlightStartOffset, highlightEndOffset, hyperlinkInfo); }
  }

  /** Several links found in one line. */
  class MultipleResult extends Result {
    private final java.util.List<ResultItem> myItems;

    public MultipleResult(java.util.List<ResultItem> items) { super(0, 0, null); myItems = items; }

    @Override public java.util.List<ResultItem> getResultItems() { return myItems; }
  }
}
