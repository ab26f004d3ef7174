// Stand-in for the host platform: the Rerun Failed Tests action of a test console; the framework says how to run them.
package com.intellij.execution.testframework.actions;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.util.List;

public abstract class AbstractRerunFailedTestsAction extends AnAction {
  private final ConsoleView myConsole;

  protected AbstractRerunFailedTestsAction(ConsoleView console) {
    super("Rerun Failed Tests");
    myConsole = console;
  }

  /** The failed tests of the console's last run. */
  protected List<SMTestProxy> getFailedTests() {
    return ((SMTRunnerConsoleView)myConsole).getRoot().getAllTests().stream().filter(SMTestProxy::isDefect).toList();
  }

  /** What to run instead of the original run profile, or null when there is nothing to rerun. */
  protected abstract RunProfile getRunProfile(ExecutionEnvironment environment);

  @Override
  public void update(AnActionEvent e) { e.getPresentation().setEnabled(!getFailedTests().isEmpty()); }

  @Override
  public void actionPerformed(AnActionEvent e) {
    SMTRunnerConsoleView console = (SMTRunnerConsoleView)myConsole;
    ExecutionEnvironment environment = new ExecutionEnvironment(e.getProject(), console.getProperties().getExecutor(), null,
                                                                console.getProperties().getConfiguration());
    RunProfile profile = getRunProfile(environment);
    if (profile != null) host.Execution.INSTANCE.run(e.getProject(), profile, console.getProperties().getExecutor());
  }
}
