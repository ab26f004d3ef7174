// Stand-in for the host platform: makes the run configurations of a type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) { myType = type; }

  public ConfigurationType getType() { return myType; }

  /**
   * The platform defaults to the factory name.
   */
  public String getId() { return myType.getId(); }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public RunConfigurationSingletonPolicy getSingletonPolicy() { return RunConfigurationSingletonPolicy.SINGLE_INSTANCE; }
}
