// Stand-in for the host platform: the editor implementation, with its markup model and the Swing component it shows in.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JTextArea;

public class EditorImpl extends EditorEx {
  private final EditorMarkupModelImpl myMarkupModel;
  private final JTextArea myContentComponent;

  /** An editor on a file. */
  public EditorImpl(Project project, Document document, com.intellij.openapi.vfs.VirtualFile file) {
    super(project, document, file);
    myMarkupModel = new EditorMarkupModelImpl(document);
    // The text area gets the text once and does not follow later document edits, unlike the
    // platform's content component.
    myContentComponent = new JTextArea(document.getText());
    myContentComponent.putClientProperty(CommonDataKeys.EDITOR.getName(), this);
  }

  public EditorImpl(Project project, Document document, EditorKind kind) {
    super(project, document, kind);
    myMarkupModel = new EditorMarkupModelImpl(document);
    myContentComponent = new JTextArea(document.getText());
    myContentComponent.putClientProperty(CommonDataKeys.EDITOR.getName(), this);
  }

  public EditorMarkupModelImpl getMarkupModel() { return myMarkupModel; }

  public JComponent getContentComponent() { return myContentComponent; }
}
