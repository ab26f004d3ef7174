// Stand-in for the host platform: one start of a run configuration: its executor, runner and settings.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironment {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunnerAndConfigurationSettings mySettings;
  private final Project myProject;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunnerAndConfigurationSettings settings, Project project) {
    myExecutor = executor;
    myRunner = runner;
    mySettings = settings;
    myProject = project;
  }
}
