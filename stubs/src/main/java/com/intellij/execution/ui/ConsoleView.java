// Stand-in for the host platform: a console that prints a run's output through its filters.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;

public interface ConsoleView extends ExecutionConsole {
  void addMessageFilter(Filter filter);
}
