// Stand-in for the host platform: a run profile that may be built before it is launched.
package com.intellij.execution.configurations;

public interface RunProfileWithCompileBeforeLaunchOption {
  default boolean isBuildBeforeLaunchAddedByDefault() { return true; }
}
