// Stand-in for the host platform: what a syntax tree is built over: a file's document, or a text of its own.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class FileViewProvider {
  private final Project myProject;
  private final VirtualFile myFile;
  private final Document myDocument;

  public FileViewProvider(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
    myDocument = null;
  }

  public FileViewProvider(Project project, CharSequence text) {
    myProject = project;
    myFile = null;
    myDocument = new Document(text);
  }

  public Project getProject() { return myProject; }

  public VirtualFile getVirtualFile() { return myFile; }

  public Document getDocument() { return myFile != null ? FileDocumentManager.getInstance().getDocument(myFile) : myDocument; }
}
