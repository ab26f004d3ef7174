// Stand-in for the coverage plug-in: the coverage settings of a run configuration (its runner and the file its
// coverage data goes to), made once per configuration by the registered engine that applies to it.
package com.intellij.execution.configurations.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import java.nio.file.Path;
import java.util.Map;
import java.util.WeakHashMap;

public class CoverageEnabledConfiguration {
  private static final ExtensionPointName<CoverageEngine> ENGINES = new ExtensionPointName<>("com.intellij.coverageEngine");
  private static final Map<RunConfigurationBase, CoverageEnabledConfiguration> ourConfigurations = new WeakHashMap<>();
  private final RunConfigurationBase myConfiguration;
  private final CoverageRunner myCoverageRunner;

  public CoverageEnabledConfiguration(RunConfigurationBase configuration, CoverageRunner coverageRunner) {
    myConfiguration = configuration;
    myCoverageRunner = coverageRunner;
  }

  public CoverageRunner getCoverageRunner() { return myCoverageRunner; }

  /** In the system folder: coverage/<project>$<configuration>.coverage. */
  public String getCoverageFilePath() {
    // Names are not sanitized here as in the platform, so a separator in one makes a subfolder.
    return Path.of(PathManager.getSystemPath(), "coverage", myConfiguration.getProject().getName() + "$" + myConfiguration.getName() + ".coverage").toString();
  }

  public static synchronized CoverageEnabledConfiguration getOrCreate(RunConfigurationBase configuration) {
    return ourConfigurations.computeIfAbsent(configuration, c -> {
      for (CoverageEngine engine : ENGINES.getExtensionList()) {
        if (engine.isApplicableTo(c)) return engine.createCoverageEnabledConfiguration(c);
      }
      throw new IllegalStateException("no coverage engine applies to " + c.getName());
    });
  }
}
