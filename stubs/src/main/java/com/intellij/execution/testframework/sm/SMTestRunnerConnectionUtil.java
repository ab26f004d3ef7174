// Stand-in for the host platform: makes the test-runner console and feeds it the output of the run's process.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;

public final class SMTestRunnerConnectionUtil {
  public static SMTRunnerConsoleView createAndAttachConsole(String testFrameworkName, ProcessHandler processHandler,
                                                            SMTRunnerConsoleProperties properties) {
    SMTRunnerConsoleView console = new SMTRunnerConsoleView(properties);
    processHandler.addProcessListener(console);
    return console;
  }
}
