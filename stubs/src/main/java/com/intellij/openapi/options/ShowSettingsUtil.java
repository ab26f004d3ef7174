// Stand-in for the host platform: opens the settings dialog on a page (the launcher prints which).
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import host.Host;

public final class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() { return INSTANCE; }

  public void showSettingsDialog(Project project, Class<?> pageClass) { Host.INSTANCE.log("Settings dialog opens on " + pageClass.getSimpleName()); }
}
