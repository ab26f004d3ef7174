// Stand-in for the host platform: starts run profiles for an executor.
package com.intellij.execution.runners;

public interface ProgramRunner<Settings> {
  String getRunnerId();

  /**
   * canRun and execute are abstract in the platform; this stub says false and does nothing.
   */
  default boolean canRun(String executorId, com.intellij.execution.configurations.RunProfile profile) { return false; }

  /** The runner's own settings of a configuration (none by default). */
  default Settings createConfigurationData(com.intellij.execution.configurations.ConfigurationInfoProvider settingsProvider) { return null; }

  /** Starts the environment's run profile. */
  default void execute(ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException {}
}
