// Stand-in for the host platform: restarts a run with the same environment.
package com.intellij.execution.runners;

public final class ExecutionUtil {
  /** Runs the configuration with the executor under the registered runner that can run it. */
  public static void runConfiguration(com.intellij.execution.RunnerAndConfigurationSettings settings, com.intellij.execution.Executor executor) {
    com.intellij.execution.configurations.RunConfiguration configuration = settings.getConfiguration();
    for (ProgramRunner<?> runner : new com.intellij.openapi.extensions.ExtensionPointName<ProgramRunner<?>>("com.intellij.programRunner").getExtensionList()) {
      if (runner.canRun(executor.getId(), configuration)) {
        restart(new ExecutionEnvironment(configuration.getProject(), executor, runner, configuration));
        return;
      }
    }
    host.Host.INSTANCE.log("No runner can " + executor.getId() + " " + configuration.getName());
  }

  public static void restart(ExecutionEnvironment environment) {
    try {
      environment.getRunner().execute(environment);
    }
    catch (com.intellij.execution.ExecutionException e) {
      host.Host.INSTANCE.log("Error: " + e.getMessage());
    }
  }
}
