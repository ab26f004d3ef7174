// Stand-in for the coverage plug-in: a registered coverage engine, which makes the coverage settings of the run
// configurations it applies to.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;

public abstract class CoverageEngine {
  public abstract boolean isApplicableTo(RunConfigurationBase configuration);

  public abstract CoverageEnabledConfiguration createCoverageEnabledConfiguration(RunConfigurationBase configuration);
}
