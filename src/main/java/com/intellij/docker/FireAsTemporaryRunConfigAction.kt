package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Runs the file on the server in a new temporary configuration, which the run manager keeps as such; labelled with the
 * server's name.
 */
open class FireAsTemporaryRunConfigAction(helper: DockerRunConfigurationCreator,
                                          val sourceFile: VirtualFile,
                                          private val type: DockerSingletonDeploymentSourceType,
                                          private val server: RemoteServer<DockerCloudConfiguration>) : RunConfigActionBase(helper) {
  init {
    templatePresentation.setText(DockerBundle.messagePointer("FireAsTemporaryRunConfigAction.text", server.name))
  }

  protected val project: Project get() = helper.project

  /** Sets up the new configuration before it runs; nothing to set here. */
  protected open fun customize(wrapper: DockerRunConfig.Wrapper?) {}

  /**
   * Each run makes a new configuration; none is reused from an earlier invocation.
   */
  override fun execute() {
    val wrapper = helper.createConfiguration(sourceFile, type, server)
    // The run manager gets the settings as temporary before customize and the run, so both act on
    // the configuration it holds.
    RunManager.getInstance(project).setTemporaryConfiguration(wrapper.settings)
    customize(wrapper)
    helper.executeConfiguration(wrapper.settings)
  }
}
