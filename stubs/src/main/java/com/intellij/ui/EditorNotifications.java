// Stand-in for the host platform: asks the banners of open editors to be computed again (printed).
package com.intellij.ui;

import com.intellij.openapi.project.Project;
import host.Host;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class EditorNotifications {
  public static EditorNotifications getInstance(Project project) { return project.getService(EditorNotifications.class); }

  public void updateAllNotifications() { Host.INSTANCE.log("Editor banners updated"); }
}
