// Stand-in for the host platform: a text editor open on a document, with its caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class Editor {
  private final Project myProject;
  private final Document myDocument;
  private final EditorKind myKind;
  private int myCaretOffset;

  public Editor(Project project, Document document, EditorKind kind) {
    myProject = project;
    myDocument = document;
    myKind = kind;
  }

  public Project getProject() { return myProject; }

  public Document getDocument() { return myDocument; }

  public EditorKind getEditorKind() { return myKind; }

  public int getCaretOffset() { return myCaretOffset; }

  public void setCaretOffset(int offset) { myCaretOffset = offset; }
}
