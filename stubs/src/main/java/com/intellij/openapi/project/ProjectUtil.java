// Stand-in for the host platform: project helpers.
package com.intellij.openapi.project;

public final class ProjectUtil {
  /** The project's folder. */
  public static com.intellij.openapi.vfs.VirtualFile guessProjectDir(Project project) {
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
  }
}
