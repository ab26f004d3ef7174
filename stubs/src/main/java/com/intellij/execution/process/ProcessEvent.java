// Stand-in for the host platform: what a process handler tells its listeners (text, exit code).
package com.intellij.execution.process;

public final class ProcessEvent {
  private final ProcessHandler myProcessHandler;
  private final String myText;
  private final int myExitCode;

  /**
   * Empty text here; the platform's event has null.
   */
  public ProcessEvent(ProcessHandler processHandler) { this(processHandler, "", 0); }

  public ProcessEvent(ProcessHandler processHandler, String text) { this(processHandler, text, 0); }

  public ProcessEvent(ProcessHandler processHandler, String text, int exitCode) {
    myProcessHandler = processHandler;
    myText = text;
    myExitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  public String getText() { return myText; }

  public int getExitCode() { return myExitCode; }
}
