// Stand-in for the host platform: makes text editors on files (an EditorEx on the file's document).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class TextEditorProvider {
  private static final TextEditorProvider ourInstance = new TextEditorProvider();

  public static TextEditorProvider getInstance() { return ourInstance; }

  public FileEditor createEditor(Project project, VirtualFile file) {
    return new TextEditor(new com.intellij.openapi.editor.impl.EditorImpl(project, FileDocumentManager.getInstance().getDocument(file), file), file);
  }
}
