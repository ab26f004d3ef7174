// Stand-in for the host platform: a mouse event in an editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public final class EditorMouseEvent {
  private final Editor myEditor;

  public EditorMouseEvent(Editor editor) { myEditor = editor; }

  public Editor getEditor() { return myEditor; }

  /** The mouse event (no buttons or keys held). */
  public java.awt.event.MouseEvent getMouseEvent() {
    return new java.awt.event.MouseEvent(new javax.swing.JPanel(), java.awt.event.MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
  }
}
