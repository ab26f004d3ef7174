// Stand-in for the host platform: starts a run configuration with an executor: its state is made and executed (no
// console here); a failure to start is shown as the host's error message.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import host.Host;

public final class ProgramRunnerUtil {
  private static final ProgramRunner<?> DEFAULT_RUNNER = () -> "default";

  public static void executeConfiguration(RunnerAndConfigurationSettings settings, Executor executor) {
    RunConfiguration configuration = settings.getConfiguration();
    Host.INSTANCE.log(executor.getId() + " '" + settings.getName() + "'");
    try {
      // A fixed runner here; the platform picks the executor's registered runner.
      RunProfileState state = configuration.getState(executor, new ExecutionEnvironment(configuration.getProject(), executor, DEFAULT_RUNNER, configuration));
      if (state != null) state.execute(executor, DEFAULT_RUNNER);
    }
    catch (ExecutionException e) {
      Host.INSTANCE.log("Error running '" + settings.getName() + "': " + e.getMessage());
    }
  }
}
