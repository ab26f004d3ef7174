// Stand-in for the host platform: a type of run configuration, registered in plugin.xml.
package com.intellij.execution.configurations;

public interface ConfigurationType {
  String getDisplayName();

  String getId();
}
