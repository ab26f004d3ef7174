// Stand-in for the host platform: a kind of run configuration, registered as the extension configurationType.
package com.intellij.execution.configurations;

public interface ConfigurationType {
  String getDisplayName();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();
}
