// Stand-in for the host platform: the settings of a test-runner console, made by the test framework.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.testframework.actions.AbstractRerunFailedTestsAction;
import com.intellij.execution.ui.ConsoleView;

public class SMTRunnerConsoleProperties {
  private final RunConfiguration myConfiguration;
  private final String myTestFrameworkName;
  private final Executor myExecutor;

  public SMTRunnerConsoleProperties(RunConfiguration configuration, String testFrameworkName, Executor executor) {
    myConfiguration = configuration;
    myTestFrameworkName = testFrameworkName;
    myExecutor = executor;
  }

  public RunConfiguration getConfiguration() { return myConfiguration; }

  public Executor getExecutor() { return myExecutor; }

  public AbstractRerunFailedTestsAction createRerunFailedTestsAction(ConsoleView consoleView) { return null; }
}
