// Stand-in for the host platform: finds a registered run configuration type.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public final class ConfigurationTypeUtil {
  private static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = new ExtensionPointName<>("com.intellij.configurationType");

  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    T type = CONFIGURATION_TYPE_EP.findExtension(configurationTypeClass);
    if (type == null) throw new IllegalStateException("configuration type " + configurationTypeClass.getName() + " is not registered");
    return type;
  }
}
