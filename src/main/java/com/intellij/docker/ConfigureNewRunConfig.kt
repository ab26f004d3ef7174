package com.intellij.docker

import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunManager
import com.intellij.execution.impl.RunDialog
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Opens the editor of a new configuration for the file on the server (or on none yet); the run manager keeps it when
 * the editor is accepted.
 */
class ConfigureNewRunConfig(helper: DockerRunConfigurationCreator,
                            private val sourceFile: VirtualFile,
                            private val type: DockerSingletonDeploymentSourceType,
                            private val server: RemoteServer<DockerCloudConfiguration>?) : RunConfigActionBase(helper) {
  init {
    // A message pointer, so the text follows a language change.
    templatePresentation.setText(DockerBundle.messagePointer("ConfigureNewRunConfig.text"))
  }

  override fun execute() {
    // The configuration is built unsaved, so a cancelled editor leaves the run manager unchanged.
    val settings = helper.createConfiguration(sourceFile, type, server).settings
    if (RunDialog.editConfiguration(helper.project, settings, DockerBundle.message("ConfigureNewRunConfig.title"))) {
      RunManager.getInstance(helper.project).addConfiguration(settings)
    }
  }
}
