// Stand-in for the host platform: an editor's caret; moving it tells the caret listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CaretModel {
  private final Editor myEditor;
  private final List<CaretListener> myListeners = new CopyOnWriteArrayList<>();
  private LogicalPosition myPosition = new LogicalPosition(0, 0);

  CaretModel(Editor editor) { myEditor = editor; }

  public void addCaretListener(CaretListener listener) { myListeners.add(listener); }

  public LogicalPosition getLogicalPosition() { return myPosition; }

  public void moveToLogicalPosition(LogicalPosition position) {
    LogicalPosition old = myPosition;
    myPosition = position;
    myEditor.setCaretOffset(myEditor.getDocument().getLineStartOffset(position.line) + position.column);
    CaretEvent event = new CaretEvent(myEditor, old, position);
    // Listeners are told even when the position is unchanged, whereas the platform fires a caret
    // event only on a real move.
    for (CaretListener listener : myListeners) listener.caretPositionChanged(event);
  }
}
