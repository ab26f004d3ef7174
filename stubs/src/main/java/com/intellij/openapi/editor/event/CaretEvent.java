// Stand-in for the host platform: a caret move.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;

public final class CaretEvent {
  private final Editor myEditor;
  private final LogicalPosition myOldPosition;
  private final LogicalPosition myNewPosition;

  public CaretEvent(Editor editor, LogicalPosition oldPosition, LogicalPosition newPosition) {
    myEditor = editor;
    myOldPosition = oldPosition;
    myNewPosition = newPosition;
  }

  public Editor getEditor() { return myEditor; }

  public LogicalPosition getOldPosition() { return myOldPosition; }

  public LogicalPosition getNewPosition() { return myNewPosition; }
}
