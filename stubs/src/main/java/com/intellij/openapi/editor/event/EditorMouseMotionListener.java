// Stand-in for the host platform: listens to mouse motion in an editor.
package com.intellij.openapi.editor.event;

public interface EditorMouseMotionListener {
  default void mouseMoved(EditorMouseEvent e) {}
}
