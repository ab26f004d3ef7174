// Stand-in for the host platform: the base of run configurations, with their project, factory and name.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public abstract class RunConfigurationBase implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  @Override
  public ConfigurationFactory getFactory() { return myFactory; }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public String getName() { return myName; }

  @Override
  public void setName(String name) { myName = name; }

  /**
   * Only a shallow field copy; the platform's clone also copies the configuration's stored
   * options.
   */
  public RunConfiguration clone() {
    try {
      return (RunConfiguration)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
