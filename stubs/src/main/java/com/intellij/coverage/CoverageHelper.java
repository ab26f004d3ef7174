// Stand-in for the coverage plug-in: helpers of coverage runs.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;

public final class CoverageHelper {
  /** Forgets the configuration's last coverage suite before new data comes (no suite is kept between runs here). */
  public static void resetCoverageSuit(RunConfigurationBase configuration) {
  }
}
