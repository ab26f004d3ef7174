/*
 * A gutter menu action, labelled with the wrapped configuration's name, that runs its settings at
 * once through the helper with the default Run executor.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle

/**
 * Runs an existing configuration, labelled with its name.
 */
class RunExistingRunConfig(helper: DockerRunConfigurationCreator, private val wrapper: DockerRunConfig.Wrapper) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("RunExistingRunConfig.text", wrapper.runConfigName))
  }

  override fun execute() = helper.executeConfiguration(wrapper.settings)
}
