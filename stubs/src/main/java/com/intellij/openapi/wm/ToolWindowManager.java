// Stand-in for the host platform: the project's tool windows; activating one is printed and kept.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import host.Host;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class ToolWindowManager {
  private final Project myProject;
  private String myActiveToolWindowId;

  public ToolWindowManager(Project project) { myProject = project; }

  public static ToolWindowManager getInstance(Project project) { return project.getService(ToolWindowManager.class); }

  public String getActiveToolWindowId() { return myActiveToolWindowId; }

  /**
   * Only records and logs the id; the platform also shows the window.
   */
  public void activateToolWindow(String id) {
    myActiveToolWindowId = id;
    Host.INSTANCE.log("Tool window '" + id + "' activated in " + myProject.getName());
  }
}
