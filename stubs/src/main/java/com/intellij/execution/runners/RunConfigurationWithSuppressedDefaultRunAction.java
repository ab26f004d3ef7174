// Stand-in for the host platform: a run configuration that hides itself from the default Run action.
package com.intellij.execution.runners;

public interface RunConfigurationWithSuppressedDefaultRunAction {
}
