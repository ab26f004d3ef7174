// Stand-in for the JavaScript plug-in: an npm run configuration (a package.json and the scripts it runs); running it is
// not part of this stand-in.
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;

import java.util.List;

public final class NpmRunConfiguration extends RunConfigurationBase {
  private String myPackageJsonPath;
  private List<String> myScriptNames = List.of();
  private boolean myNameChangedByUser;

  NpmRunConfiguration(Project project, ConfigurationFactory factory, String name) { super(project, factory, name); }

  public String getPackageJsonPath() { return myPackageJsonPath; }

  public void setPackageJsonPath(String path) { myPackageJsonPath = path; }

  public List<String> getScriptNames() { return myScriptNames; }

  public void setScriptNames(List<String> names) { myScriptNames = List.copyOf(names); }

  public void setNameChangedByUser(boolean nameChangedByUser) { myNameChangedByUser = nameChangedByUser; }

  public boolean isNameChangedByUser() { return myNameChangedByUser; }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) { return null; }

  @Override
  public String toString() { return "npm " + String.join(" ", myScriptNames) + " (" + myPackageJsonPath + ")"; }
}
