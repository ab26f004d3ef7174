// Stand-in for the host platform: a run that could not start; the host shows its message.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) { super(message); }
}
