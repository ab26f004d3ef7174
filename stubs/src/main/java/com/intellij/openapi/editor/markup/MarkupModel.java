// Stand-in for the host platform: an editor's highlighters over its document.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public class MarkupModel {
  private final Document myDocument;
  private final List<RangeHighlighter> myHighlighters = new ArrayList<>();

  public MarkupModel(Document document) { myDocument = document; }

  public Document getDocument() { return myDocument; }

  public synchronized RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes attributes, HighlighterTargetArea area) {
    // The area is dropped and the offsets stay fixed, while platform highlighters move with
    // document edits.
    RangeHighlighter highlighter = new RangeHighlighter(startOffset, endOffset, layer, attributes);
    myHighlighters.add(highlighter);
    return highlighter;
  }

  public synchronized void removeHighlighter(RangeHighlighter highlighter) {
    highlighter.myValid = false;
    myHighlighters.remove(highlighter);
  }

  public synchronized void removeAllHighlighters() {
    for (RangeHighlighter highlighter : myHighlighters) highlighter.myValid = false;
    myHighlighters.clear();
  }

  public synchronized RangeHighlighter[] getAllHighlighters() { return myHighlighters.toArray(new RangeHighlighter[0]); }
}
