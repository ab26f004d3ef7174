// Stand-in for the host platform: a range of offsets in a text.
package com.intellij.openapi.util;

public final class TextRange {
  private final int myStart;
  private final int myEnd;

  public TextRange(int start, int end) {
    myStart = start;
    myEnd = end;
  }

  public int getStartOffset() { return myStart; }

  public int getEndOffset() { return myEnd; }

  public String substring(String text) { return text.substring(myStart, myEnd); }

  @Override
  public boolean equals(Object o) { return o instanceof TextRange && ((TextRange)o).myStart == myStart && ((TextRange)o).myEnd == myEnd; }

  @Override
  public int hashCode() { return 31 * myStart + myEnd; }

  @Override
  public String toString() { return "(" + myStart + "," + myEnd + ")"; }
}
