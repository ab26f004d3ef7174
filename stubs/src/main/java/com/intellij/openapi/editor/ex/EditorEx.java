// Stand-in for the host platform: the editor implementation's extended interface.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.project.Project;

public class EditorEx extends Editor {
  private final javax.swing.JComponent myContentComponent = new javax.swing.JPanel();

  public EditorEx(Project project, Document document, EditorKind kind) { super(project, document, kind); }

  public javax.swing.JComponent getContentComponent() { return myContentComponent; }

  /** A typed key goes into the document at the caret. */
  public void processKeyTyped(java.awt.event.KeyEvent event) {
    getDocument().insertString(getCaretOffset(), String.valueOf(event.getKeyChar()));
    setCaretOffset(getCaretOffset() + 1);
  }

  public com.intellij.openapi.editor.colors.EditorColorsScheme getColorsScheme() { return com.intellij.openapi.editor.colors.EditorColorsManager.getInstance().getGlobalScheme(); }


  public Gutter getGutter() { return new Gutter(); }

  public static final class Gutter {
    public void closeAllAnnotations() {}
  }
}
