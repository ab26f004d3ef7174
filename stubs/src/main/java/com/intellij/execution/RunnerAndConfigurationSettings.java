// Stand-in for the host platform: a run configuration as the run manager keeps it.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

public final class RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;
  private boolean myTemporary;

  RunnerAndConfigurationSettings(RunConfiguration configuration) { myConfiguration = configuration; }

  public RunConfiguration getConfiguration() { return myConfiguration; }

  /** A configuration made from context is these settings (as the platform's ConfigurationFromContext gives them). */
  public RunnerAndConfigurationSettings getConfigurationSettings() { return this; }

  public String getName() { return myConfiguration.getName(); }

  public ConfigurationType getType() { return myConfiguration.getType(); }

  public boolean isTemporary() { return myTemporary; }

  public void setTemporary(boolean temporary) { myTemporary = temporary; }
}
