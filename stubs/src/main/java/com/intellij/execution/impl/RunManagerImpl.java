// Stand-in for the host platform: the run manager's implementation (kept for the run).
package com.intellij.execution.impl;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class RunManagerImpl extends RunManager {
  public RunManagerImpl(Project project) { super(project); }

  public RunnerAndConfigurationSettings findSettings(RunConfiguration configuration) {
    return getAllSettings().stream().filter(it -> it.getConfiguration() == configuration).findFirst().orElse(null);
  }
}
