// Stand-in for the host platform: the project's roots (its folder is its one content root).
package com.intellij.openapi.roots;

public final class ProjectRootManager {
  private final com.intellij.openapi.project.Project myProject;

  private ProjectRootManager(com.intellij.openapi.project.Project project) { myProject = project; }

  /**
   * A new instance each call, where the platform returns one service per project.
   */
  public static ProjectRootManager getInstance(com.intellij.openapi.project.Project project) { return new ProjectRootManager(project); }

  public com.intellij.openapi.vfs.VirtualFile[] getContentRoots() {
    com.intellij.openapi.vfs.VirtualFile root = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(myProject.getBasePath());
    return root == null ? new com.intellij.openapi.vfs.VirtualFile[0] : new com.intellij.openapi.vfs.VirtualFile[]{root};
  }

  public ProjectFileIndex getFileIndex() { return ProjectFileIndex.getInstance(myProject); }
}
