// Stand-in for the host platform: a run that cannot start.
package com.intellij.execution;

public class CantRunException extends ExecutionException {
  public CantRunException(String message) { super(message); }
}
