// Stand-in for the host platform: whether the project's indexes are being built (dumb mode); the launcher sets it.
package com.intellij.openapi.project;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class DumbService {
  private volatile boolean myDumb;

  public static DumbService getInstance(Project project) { return project.getService(DumbService.class); }

  public static boolean isDumb(Project project) { return getInstance(project).myDumb; }

  public void setDumb(boolean dumb) { myDumb = dumb; }
}
