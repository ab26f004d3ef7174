// Stand-in for the host platform: the syntax tree of a document's file.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class PsiDocumentManager {
  private final Project myProject;

  private PsiDocumentManager(Project project) { myProject = project; }

  /**
   * Makes a new manager on each call; the platform returns one project service.
   */
  public static PsiDocumentManager getInstance(Project project) { return new PsiDocumentManager(project); }

  public PsiFile getPsiFile(Document document) {
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    return file == null ? null : PsiManager.getInstance(myProject).findFile(file);
  }
}
