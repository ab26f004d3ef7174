// Stand-in for the coverage plug-in: a registered coverage runner, which reads the coverage data files it stands for.
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import java.io.File;
import java.util.Map;

public abstract class CoverageRunner {
  private static final ExtensionPointName<CoverageRunner> EP_NAME = new ExtensionPointName<>("com.intellij.coverageRunner");

  /** The file's coverage: per source file path, the hits per (1-based) line; null where it can't be read. */
  public abstract Map<String, Map<Integer, Integer>> loadCoverageData(File sessionDataFile);

  public abstract String getPresentableName();

  /** The registered runner of the class. */
  public static CoverageRunner getInstance(Class<? extends CoverageRunner> runnerClass) {
    for (CoverageRunner runner : EP_NAME.getExtensionList()) {
      if (runnerClass.isInstance(runner)) return runner;
    }
    throw new IllegalStateException("no coverage runner " + runnerClass.getName() + " is registered");
  }
}
