// Stand-in for the host platform: a marker interface of run configurations and runners.
package com.intellij.execution.configurations;

public interface RunConfigurationWithSuppressedDefaultDebugAction {
}
