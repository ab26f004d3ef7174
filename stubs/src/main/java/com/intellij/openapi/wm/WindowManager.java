// Stand-in for the host platform: the IDE's windows (headless: no project frame).
package com.intellij.openapi.wm;

public final class WindowManager {
  private static final WindowManager ourInstance = new WindowManager();

  public static WindowManager getInstance() { return ourInstance; }

  /**
   * Always null here, even for an open project.
   */
  public java.awt.Frame getFrame(com.intellij.openapi.project.Project project) { return null; }
}
