// Stand-in for the host platform: the files open in a project's editor tabs.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.LinkedHashSet;
import java.util.Set;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class FileEditorManager {
  private final Set<VirtualFile> myOpenFiles = new LinkedHashSet<>();

  public static FileEditorManager getInstance(Project project) { return project.getService(FileEditorManager.class); }

  public synchronized void openFile(VirtualFile file) { myOpenFiles.add(file); }

  public synchronized VirtualFile[] getOpenFiles() { return myOpenFiles.toArray(VirtualFile[]::new); }
}
