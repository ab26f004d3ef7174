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

  public ExecutionEnvironment(Project project, Executor executor, ProgramRunner<?> runner, RunProfile runProfile) {
    myProject = project;
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
  }

  public Project getProject() { return myProject; }

  public Executor getExecutor() { return myExecutor; }

  public ProgramRunner<?> getRunner() { return myRunner; }

  public RunProfile getRunProfile() { return myRunProfile; }
}
