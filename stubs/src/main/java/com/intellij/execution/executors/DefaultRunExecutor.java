// Stand-in for the host platform: the plain Run executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public final class DefaultRunExecutor implements Executor {
  private static final DefaultRunExecutor ourInstance = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() { return ourInstance; }

  @Override
  public String getId() { return "Run"; }
}
