// Stand-in for the host platform: restarts a run with the same environment.
package com.intellij.execution.runners;

public final class ExecutionUtil {
  public static void restart(ExecutionEnvironment environment) {
    try {
      environment.getRunner().execute(environment);
    }
    catch (com.intellij.execution.ExecutionException e) {
      host.Host.INSTANCE.log("Error: " + e.getMessage());
    }
  }
}
