// Stand-in for the host platform: a console that prints a run's output through its filters.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;

public interface ConsoleView extends ExecutionConsole {
  void addMessageFilter(Filter filter);

  default void print(String text, ConsoleViewContentType contentType) {}

  default void attachToProcess(com.intellij.execution.process.ProcessHandler processHandler) {}

  default void clear() {}

  default com.intellij.openapi.actionSystem.AnAction[] createConsoleActions() { return new com.intellij.openapi.actionSystem.AnAction[0]; }

  /** How many characters were printed. */
  default int getContentSize() { return 0; }
}
