// Stand-in for the host platform: a run configuration of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  default ConfigurationType getType() { return getFactory().getType(); }

  Project getProject();

  void setName(String name);
}
