// Stand-in for the host platform: the dialog that edits a run configuration. It prints the configuration; it is
// accepted when the user answers OK (host.Host.answer), otherwise cancelled.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;
import host.Host;

public final class RunDialog {
  public static boolean editConfiguration(Project project, RunnerAndConfigurationSettings settings, String title) {
    Host.INSTANCE.log(title + ": '" + settings.getName() + "' (" + settings.getType().getDisplayName() + ") " + settings.getConfiguration());
    boolean accepted = "OK".equals(Host.INSTANCE.nextAnswer());
    Host.INSTANCE.log(accepted ? "  OK" : "  Cancel");
    return accepted;
  }
}
