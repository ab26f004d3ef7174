// Stand-in for the host platform: a text editor open on a document, with its caret and mouse listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Editor extends com.intellij.openapi.util.UserDataHolderBase {
  private final Project myProject;
  private final Document myDocument;
  private final EditorKind myKind;
  private final List<EditorMouseMotionListener> myMouseMotionListeners = new CopyOnWriteArrayList<>();
  private int myCaretOffset;

  public Editor(Project project, Document document, EditorKind kind) {
    myProject = project;
    myDocument = document;
    myKind = kind;
    myMarkupModel = new com.intellij.openapi.editor.markup.MarkupModel(document);
  }

  private final com.intellij.openapi.editor.markup.MarkupModel myMarkupModel;

  public Project getProject() { return myProject; }

  /** The text is laid out in 8x16 pixel cells. */
  public LogicalPosition xyToLogicalPosition(java.awt.Point point) { return new LogicalPosition(point.y / 16, point.x / 8); }

  public com.intellij.openapi.editor.markup.MarkupModel getMarkupModel() { return myMarkupModel; }

  public Document getDocument() { return myDocument; }

  /** The document's highlighter. */
  public com.intellij.openapi.editor.highlighter.EditorHighlighter getHighlighter() {
    // Each call builds a fresh highlighter over the current text, while the platform's editor
    // keeps one highlighter that follows edits.
    com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter = new com.intellij.openapi.editor.highlighter.EditorHighlighter();
    highlighter.setText(myDocument.getText());
    return highlighter;
  }

  public EditorKind getEditorKind() { return myKind; }

  public int getCaretOffset() { return myCaretOffset; }

  public void setCaretOffset(int offset) { myCaretOffset = offset; }

  public void addEditorMouseMotionListener(EditorMouseMotionListener listener, Disposable parentDisposable) {
    myMouseMotionListeners.add(listener);
    Disposer.register(parentDisposable, () -> myMouseMotionListeners.remove(listener));
  }

  /** The user moved the mouse over the editor. */
  public void mouseMoved() {
    EditorMouseEvent event = new EditorMouseEvent(this);
    for (EditorMouseMotionListener listener : myMouseMotionListeners) listener.mouseMoved(event);
  }
}
