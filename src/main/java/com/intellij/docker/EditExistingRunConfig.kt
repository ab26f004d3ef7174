/*
 * A gutter menu action, labelled with the wrapped configuration's name, that opens the run dialog
 * on that configuration's settings.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.impl.RunDialog

/**
 * Opens the editor of an existing configuration, labelled with its name.
 */
class EditExistingRunConfig(helper: DockerRunConfigurationCreator, private val wrapper: DockerRunConfig.Wrapper) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("EditExistingRunConfig.text", wrapper.runConfigName))
  }

  override fun execute() {
    // The dialog's result is not used here, and nothing is added to the run manager.
    RunDialog.editConfiguration(helper.project, wrapper.settings, DockerBundle.message("EditExistingRunConfig.title"))
  }
}
