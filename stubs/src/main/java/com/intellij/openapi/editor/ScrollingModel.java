// Stand-in for the host platform: an editor's scrolling; it keeps the position scrolled to.
package com.intellij.openapi.editor;

public final class ScrollingModel {
  private volatile LogicalPosition myPosition = new LogicalPosition(0, 0);

  public void scrollTo(LogicalPosition position, ScrollType type) { myPosition = position; }

  public LogicalPosition getScrolledTo() { return myPosition; }
}
