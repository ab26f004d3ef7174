/*
 * Registers the NW.js run configuration type with one factory, which creates NwjsRunConfiguration
 * templates with an empty name. The icon is loaded lazily, and DumbAware keeps the type usable
 * while indexes are being built.
 */
package com.jetbrains.nwjs

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeBase
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunConfigurationSingletonPolicy
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NotNullLazyValue

internal class NwjsRunConfigurationType : ConfigurationTypeBase(
  "NodeWebKit",
  "NW.js",
  "NW.js",
  NotNullLazyValue.lazy({ AllIcons.Xml.Browsers.Nwjs }),
), DumbAware {
  init {
    addFactory(object : ConfigurationFactory(this) {
      override fun getSingletonPolicy(): RunConfigurationSingletonPolicy {
        // Only one instance of a configuration created by this factory may run at a time.
        return RunConfigurationSingletonPolicy.SINGLE_INSTANCE_ONLY
      }

      override fun createTemplateConfiguration(project: Project): RunConfiguration {
        return NwjsRunConfiguration(project, this, "")
      }

      override fun getId(): String {
        // This factory id differs from the type id "NodeWebKit" passed to the base constructor.
        return "NW.js"
      }
    })
  }

  override fun getHelpTopic(): String {
    return "reference.dialogs.rundebug.NodeWebKit"
  }
}
