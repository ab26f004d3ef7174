// Stand-in for the host platform: a run configuration, made by a factory of its type.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();

  ConfigurationFactory getFactory();

  default ConfigurationType getType() { return getFactory().getType(); }

  void setName(String name);
}
