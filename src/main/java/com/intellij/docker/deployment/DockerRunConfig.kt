package com.intellij.docker.deployment

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunConfigurationType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.ExecutionException
import com.intellij.execution.Executor
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import host.DockerEngine
import java.io.IOException
import java.nio.file.Path
import java.util.function.Consumer

/**
 * A Docker run configuration: on the Docker server it names, it builds the image of its source file with the context
 * folder of its deployment configuration, then runs the image unless the deployment only builds.
 */
class DockerRunConfig(private val project: Project, private val factory: DockerRunConfigurationType.Factory) : RunConfiguration {
  /**
   * The name stays empty until setSource or setName gives one.
   */
  private var name = ""
  var sourceFilePath: String? = null
  var serverName: String? = null
  val deploymentConfiguration = DockerDeploymentConfiguration()

  val sourceType: DockerSingletonDeploymentSourceType get() = factory.sourceType

  override fun getName(): String = name

  override fun setName(name: String) {
    this.name = name
  }

  override fun getProject(): Project = project

  override fun getFactory(): DockerRunConfigurationType.Factory = factory

  /** Builds the source file on the server (and runs the image); named by the file's path in the project and the server. */
  fun setSource(sourceFile: VirtualFile, server: RemoteServer<DockerCloudConfiguration>?) {
    // The absolute path is kept, and getState and dockerConfigs use or compare it exactly as
    // stored.
    sourceFilePath = sourceFile.path
    serverName = server?.name
    // The name uses the path relative to the project base: /p/app/Dockerfile in project /p gives
    // app/Dockerfile.
    val path = Path.of(project.basePath).relativize(sourceFile.toNioPath()).toString()
    name = if (server == null) path else DockerBundle.message("DockerRunConfig.name.on.server", path, server.name)
  }

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState {
    // The server is looked up by name each time the configuration runs. The first server with that
    // name is used, and an unset or unknown name fails before anything is built.
    val server = RemoteServersManager.getInstance().getServers(DockerCloudType.getInstance()).firstOrNull { it.name == serverName }
                 ?: throw ExecutionException(serverName?.let { DockerBundle.message("DockerRunConfig.error.no.server", it) }
                                             ?: DockerBundle.message("DockerRunConfig.error.server.not.set"))
    val dockerfile = Path.of(sourceFilePath ?: throw ExecutionException(DockerBundle.message("DockerRunConfig.error.no.source")))
    // With no context folder set, the Dockerfile's own folder is the build context.
    val contextFolder = deploymentConfiguration.contextFolderPath?.let { Path.of(it) } ?: dockerfile.parent
    // Building and running wait until the state is executed; getState itself only checks the
    // settings.
    return RunProfileState { _, _ ->
      try {
        val image = DockerEngine.build(server.name, dockerfile, contextFolder)
        if (!deploymentConfiguration.isBuildOnly) DockerEngine.run(server.name, image)
      }
      catch (e: IOException) {
        // Engine IOExceptions become ExecutionExceptions, keeping the message, or the exception's
        // own text when it has no message.
        throw ExecutionException(e.message ?: e.toString())
      }
      // The state returns no execution result.
      null
    }
  }

  /** What the configuration's editor shows. */
  override fun toString(): String =
    DockerBundle.message("DockerRunConfig.description", sourceFilePath ?: "", deploymentConfiguration.contextFolderPath ?: "",
                         serverName ?: "", deploymentConfiguration.isBuildOnly.toString())

  /**
   * A Docker run configuration as the run manager keeps it.
   */
  class Wrapper(val settings: RunnerAndConfigurationSettings) {
    // The settings must hold a DockerRunConfig; the cast throws for any other configuration.
    private val config: DockerRunConfig get() = settings.configuration as DockerRunConfig

    val runConfigName: String get() = settings.name

    val serverName: String? get() = config.serverName

    // The consumer changes the configuration's own deployment object in place.
    fun applyToConfig(consumer: Consumer<DockerDeploymentConfiguration>) = consumer.accept(config.deploymentConfiguration)

    companion object {
      /** The project's Docker run configurations that build the file as a source of the type. */
      @JvmStatic
      fun dockerConfigs(project: Project, file: VirtualFile, type: DockerSingletonDeploymentSourceType): List<Wrapper> =
        RunManager.getInstance(project).getConfigurationSettingsList(DockerCloudType.getRunConfigurationType())
          .filter { (it.configuration as DockerRunConfig).let { config -> config.sourceType == type && config.sourceFilePath == file.path } }
          .map { Wrapper(it) }
    }
  }
}
