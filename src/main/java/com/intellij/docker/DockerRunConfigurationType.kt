/*
 * Keeps one factory per deployment source type in its list, which holds only the Dockerfile type.
 * Callers can look up the factory for a given source type. Each factory creates DockerRunConfig
 * templates bound to its source type.
 */
package com.intellij.docker

import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.docker.i18n.DockerBundle
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.openapi.project.Project

/**
 * The run configurations that deploy to a Docker server: one factory per deployment source type.
 */
class DockerRunConfigurationType : ConfigurationType {
  private val factories = listOf(DockerFileDeploymentSourceType.getInstance()).map { Factory(this, it) }

  override fun getDisplayName(): String = DockerBundle.message("DockerRunConfigurationType.name")

  override fun getId(): String = "docker-deploy"

  override fun getConfigurationFactories(): Array<ConfigurationFactory> = factories.toTypedArray()

  /**
   * first throws NoSuchElementException when no factory has the type, so callers must pass a type
   * from the list above.
   */
  fun getFactoryForType(sourceType: DockerSingletonDeploymentSourceType): ConfigurationFactory = factories.first { it.sourceType == sourceType }

  class Factory(type: DockerRunConfigurationType, val sourceType: DockerSingletonDeploymentSourceType) : ConfigurationFactory(type) {
    /**
     * The factory passes itself in, and the configuration reads its sourceType from it.
     */
    override fun createTemplateConfiguration(project: Project): DockerRunConfig = DockerRunConfig(project, this)
  }
}
