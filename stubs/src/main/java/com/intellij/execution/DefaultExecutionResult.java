// Stand-in for the host platform: a started run with the actions of its tool window.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private AnAction[] myRestartActions = new AnAction[0];

  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  @Override
  public ExecutionConsole getExecutionConsole() { return myConsole; }

  @Override
  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  @Override
  public AnAction[] getRestartActions() { return myRestartActions; }

  public void setRestartActions(AnAction... actions) { myRestartActions = actions; }
}
