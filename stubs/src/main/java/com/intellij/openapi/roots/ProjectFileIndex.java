// Stand-in for the host platform: the project's content roots (here: the project folder).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectFileIndex {
  private final Project myProject;

  private ProjectFileIndex(Project project) { myProject = project; }

  public static ProjectFileIndex getInstance(Project project) { return new ProjectFileIndex(project); }

  public boolean isInContent(VirtualFile file) { return getContentRootForFile(file, true) != null; }

  /**
   * Fixed false here, where the platform checks the project's excluded folders.
   */
  public boolean isExcluded(VirtualFile file) { return false; }

  public boolean isInLibrary(VirtualFile file) { return file.getPath().contains("/node_modules/"); }

  public VirtualFile getContentRootForFile(VirtualFile file, boolean honorExclusion) {
    return file.getPath().startsWith(myProject.getBasePath() + "/") ? LocalFileSystem.getInstance().findFileByPath(myProject.getBasePath()) : null;
  }
}
