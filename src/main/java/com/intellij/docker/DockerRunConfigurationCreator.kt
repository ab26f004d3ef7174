package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer

/**
 * Makes and runs the Docker run configurations of the gutter menu's actions.
 */
class DockerRunConfigurationCreator(val project: Project) {
  /** A configuration that deploys the file, as a source of the type, to the server; not kept by the run manager yet. */
  fun createConfiguration(sourceFile: VirtualFile,
                          type: DockerSingletonDeploymentSourceType,
                          server: RemoteServer<DockerCloudConfiguration>?): DockerRunConfig.Wrapper {
    // The empty name leaves naming to the run manager. The factory must match the source type, or
    // getFactoryForType throws.
    val settings = RunManager.getInstance(project).createConfiguration("", DockerCloudType.getRunConfigurationType().getFactoryForType(type))
    (settings.configuration as DockerRunConfig).setSource(sourceFile, server)
    // Wrapped but not yet added to the run manager; callers add it if it is kept.
    return DockerRunConfig.Wrapper(settings)
  }

  fun executeConfiguration(settings: RunnerAndConfigurationSettings) {
    // Runs with the default Run executor.
    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
  }
}
