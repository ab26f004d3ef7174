// Stand-in for the JavaScript plug-in: an npm run configuration (a package.json and the scripts it runs, and the browser
// it starts after them, which its settings editor edits); running it is not part of this stand-in.
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.browsers.StartBrowserSettings;
import com.intellij.javascript.debugger.execution.StartBrowserSettingsEditor;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.List;

public final class NpmRunConfiguration extends RunConfigurationBase implements StartBrowserSettingsHolder {
  private String myPackageJsonPath;
  private List<String> myScriptNames = List.of();
  private boolean myNameChangedByUser;
  private StartBrowserSettings myStartBrowserSettings = new StartBrowserSettings();

  NpmRunConfiguration(Project project, ConfigurationFactory factory, String name) { super(project, factory, name); }

  public String getPackageJsonPath() { return myPackageJsonPath; }

  public void setPackageJsonPath(String path) { myPackageJsonPath = path; }

  public List<String> getScriptNames() { return myScriptNames; }

  public void setScriptNames(List<String> names) { myScriptNames = List.copyOf(names); }

  public void setNameChangedByUser(boolean nameChangedByUser) { myNameChangedByUser = nameChangedByUser; }

  public boolean isNameChangedByUser() { return myNameChangedByUser; }

  @Override
  public StartBrowserSettings getStartBrowserSettings() { return myStartBrowserSettings; }

  @Override
  public void setStartBrowserSettings(StartBrowserSettings settings) { myStartBrowserSettings = settings; }

  /** The configuration's settings editor: its "browser after the scripts" part. */
  public SettingsEditor<StartBrowserSettingsHolder> getConfigurationEditor() { return new StartBrowserSettingsEditor(getProject()); }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) { return null; }

  @Override
  public String toString() { return "npm " + String.join(" ", myScriptNames) + " (" + myPackageJsonPath + ")"; }
}
