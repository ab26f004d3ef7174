// Stand-in for the host platform: what one start of a run profile is made of.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionEnvironment {
  private final Project myProject;
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final com.intellij.execution.configurations.RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(Project project, Executor executor, ProgramRunner<?> runner, RunProfile runProfile) {
    myProject = project;
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myRunnerSettings = runner == null ? null : (com.intellij.execution.configurations.RunnerSettings)runner.createConfigurationData(new com.intellij.execution.configurations.ConfigurationInfoProvider() {});
  }

  public Project getProject() { return myProject; }

  public Executor getExecutor() { return myExecutor; }

  public ProgramRunner<?> getRunner() { return myRunner; }

  public RunProfile getRunProfile() { return myRunProfile; }

  /** The runner's settings for this start (what its createConfigurationData made), or null. */
  public com.intellij.execution.configurations.RunnerSettings getRunnerSettings() { return myRunnerSettings; }
}
