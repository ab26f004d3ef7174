// Stand-in for the host platform: the editor implementation's extended interface.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.project.Project;

public class EditorEx extends Editor {
  public EditorEx(Project project, Document document, EditorKind kind) { super(project, document, kind); }
}
