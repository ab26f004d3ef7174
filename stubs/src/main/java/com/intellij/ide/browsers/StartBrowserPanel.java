// Stand-in for the host platform: sets up a URL field (completion of the project's URLs is not offered here).
package com.intellij.ide.browsers;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

public final class StartBrowserPanel {
  public static void setupUrlField(TextFieldWithBrowseButton field, Project project) {
  }
}
