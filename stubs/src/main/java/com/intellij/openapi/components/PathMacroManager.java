// Stand-in for the host platform: expands path macros ($PROJECT_DIR$, $USER_HOME$).
package com.intellij.openapi.components;

import com.intellij.openapi.project.Project;

public final class PathMacroManager {
  private final Project myProject;

  private PathMacroManager(Project project) { myProject = project; }

  public static PathMacroManager getInstance(Project project) { return new PathMacroManager(project); }

  public String expandPath(String path) {
    // Expands only these two macros; the platform also expands user-defined ones.
    return path == null ? null : path.replace("$PROJECT_DIR$", myProject.getBasePath()).replace("$USER_HOME$", System.getProperty("user.home"));
  }
}
