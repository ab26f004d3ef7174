// Stand-in for the coverage plug-in: takes the coverage a run gathered and shows it in the coverage view, which prints
// what the configuration's runner read from the coverage file, as LCOV records with project-relative paths.
package com.intellij.coverage;

import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;

@Service(Service.Level.PROJECT)
public final class CoverageDataManager {
  private final Project myProject;

  public CoverageDataManager(Project project) { myProject = project; }

  public static CoverageDataManager getInstance(Project project) { return project.getService(CoverageDataManager.class); }

  public void processGatheredCoverage(RunConfigurationBase configuration, RunnerSettings runnerSettings) {
    CoverageEnabledConfiguration coverageConfiguration = CoverageEnabledConfiguration.getOrCreate(configuration);
    CoverageRunner runner = coverageConfiguration.getCoverageRunner();
    Map<String, Map<Integer, Integer>> data = runner.loadCoverageData(new File(coverageConfiguration.getCoverageFilePath()));
    StringBuilder view = new StringBuilder("Coverage of " + configuration.getName() + " (" + runner.getPresentableName() + "):");
    if (data == null) view.append(" (no data)");
    else {
      String base = myProject.getBasePath() + "/";
      for (Map.Entry<String, Map<Integer, Integer>> file : new TreeMap<>(data).entrySet()) {
        view.append("\nSF:").append(file.getKey().startsWith(base) ? file.getKey().substring(base.length()) : file.getKey());
        file.getValue().forEach((line, hits) -> view.append("\nDA:").append(line).append(',').append(hits));
        view.append("\nend_of_record");
      }
    }
    // Only this logged text is made; the coverage plug-in shows the data in its view and in the
    // editor gutters.
    host.Host.INSTANCE.log(view.toString());
  }
}
