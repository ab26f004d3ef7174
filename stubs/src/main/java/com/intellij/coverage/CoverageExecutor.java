// Stand-in for the coverage plug-in: the Run with Coverage executor.
package com.intellij.coverage;

import com.intellij.execution.Executor;

public final class CoverageExecutor implements Executor {
  public static final String EXECUTOR_ID = "Coverage";
  private static final CoverageExecutor ourInstance = new CoverageExecutor();

  public static CoverageExecutor getInstance() { return ourInstance; }

  @Override
  public String getId() { return EXECUTOR_ID; }
}
