// Stand-in for the coverage plug-in: the runner settings of a start with coverage (it holds nothing here).
package com.intellij.coverage;

import com.intellij.execution.configurations.RunnerSettings;

public class CoverageRunnerData implements RunnerSettings {
}
