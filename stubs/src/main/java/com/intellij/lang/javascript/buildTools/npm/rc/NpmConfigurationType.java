// Stand-in for the JavaScript plug-in: the npm run configuration type (its own factory).
package com.intellij.lang.javascript.buildTools.npm.rc;

import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.SimpleConfigurationType;
import com.intellij.openapi.project.Project;

public final class NpmConfigurationType extends SimpleConfigurationType {
  public NpmConfigurationType() { super("js.build_tools.npm", "npm"); }

  public static NpmConfigurationType getInstance() { return ConfigurationTypeUtil.findConfigurationType(NpmConfigurationType.class); }

  @Override
  public RunConfiguration createTemplateConfiguration(Project project) { return new NpmRunConfiguration(project, this, "npm"); }
}
