// Stand-in for the host platform: a mouse event in an editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

public final class EditorMouseEvent {
  private final Editor myEditor;

  public EditorMouseEvent(Editor editor) { myEditor = editor; }

  public Editor getEditor() { return myEditor; }
}
