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
  private String myName;
  private VirtualFile myOriginalFile;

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

  /** A text of its own under a name, standing for the original file (a copy of it with changes). */
  public FileViewProvider(Project project, String name, CharSequence text, VirtualFile originalFile) {
    this(project, text);
    myName = name;
    myOriginalFile = originalFile;
  }

  public Project getProject() { return myProject; }

  public VirtualFile getVirtualFile() { return myFile != null ? myFile : myOriginalFile; }

  public String getName() { return myName != null ? myName : myFile != null ? myFile.getName() : "dummy"; }

  public Document getDocument() { return myFile != null ? FileDocumentManager.getInstance().getDocument(myFile) : myDocument; }
}
