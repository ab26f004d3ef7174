// Stand-in for the host platform: a line and column in an editor (0-based).
package com.intellij.openapi.editor;

public final class LogicalPosition {
  public final int line;
  public final int column;

  public LogicalPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  @Override public String toString() { return line + ":" + column; }
}
