// Stand-in for the host platform: a run configuration that cannot be started.
package com.intellij.execution;

public class ExecutionException extends Exception {
  public ExecutionException(String message) { super(message); }
}
