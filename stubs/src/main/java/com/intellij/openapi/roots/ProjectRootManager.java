// Stand-in for the host platform: the project's roots (its folder is its one content root).
package com.intellij.openapi.roots;

public final class ProjectRootManager {
  private final com.intellij.openapi.project.Project myProject;

  private ProjectRootManager(com.intellij.openapi.project.Project project) { myProject = project; }

  public static ProjectRootManager getInstance(com.intellij.openapi.project.Project project) { return new ProjectRootManager(project); }

  /** The project's folder. */
  public com.intellij.openapi.vfs.VirtualFile[] getContentRoots() { return new com.intellij.openapi.vfs.VirtualFile[]{myProject.getBaseDir()}; }

  public ProjectFileIndex getFileIndex() { return ProjectFileIndex.getInstance(myProject); }
}
