// Stand-in for the host platform: the project's run configurations (kept for the run).
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class RunManager {
  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<>();

  public RunManager(Project project) { myProject = project; }

  public static RunManager getInstance(Project project) { return project.getService(com.intellij.execution.impl.RunManagerImpl.class); }

  /** A new configuration of the factory, not added yet. */
  public RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory) {
    RunConfiguration configuration = factory.createTemplateConfiguration(myProject);
    configuration.setName(name);
    return new RunnerAndConfigurationSettings(configuration);
  }

  private RunnerAndConfigurationSettings mySelected;

  public RunnerAndConfigurationSettings getSelectedConfiguration() { return mySelected; }

  public void setSelectedConfiguration(RunnerAndConfigurationSettings settings) { mySelected = settings; }

  public synchronized void addConfiguration(RunnerAndConfigurationSettings settings) {
    // Duplicates are found by identity only; the platform replaces a configuration of the same
    // type and name.
    if (!mySettings.contains(settings)) mySettings.add(settings);
  }

  /** Adds the configuration as a temporary one, as the host does with one made on the fly to run. */
  public void setTemporaryConfiguration(RunnerAndConfigurationSettings settings) {
    settings.setTemporary(true);
    addConfiguration(settings);
  }

  public synchronized List<RunnerAndConfigurationSettings> getAllSettings() { return new ArrayList<>(mySettings); }

  public synchronized List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type) {
    return mySettings.stream().filter(it -> it.getType() == type).toList();
  }

  public synchronized RunnerAndConfigurationSettings findConfigurationByName(String name) {
    return mySettings.stream().filter(it -> it.getName().equals(name)).findFirst().orElse(null);
  }
}
