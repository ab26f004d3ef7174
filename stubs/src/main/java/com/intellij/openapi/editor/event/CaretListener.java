// Stand-in for the host platform: listens to caret moves.
package com.intellij.openapi.editor.event;

public interface CaretListener {
  default void caretPositionChanged(CaretEvent event) {}
}
