package com.intellij.docker.deployment

import com.intellij.docker.DockerDeploymentConfiguration
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Makes a Docker run configuration from a context in a file that the producer's deployment source type builds: the
 * file on the first Docker server, customized by the producer.
 */
abstract class DockerRunConfigurationProducerBase : RunConfigurationProducer<DockerRunConfig>() {
  /** The source type of the file; null where the producer makes no configuration. */
  protected abstract fun getDeploymentSourceType(psiFile: PsiFile): DockerSingletonDeploymentSourceType?

  protected abstract fun customizeConfiguration(configuration: DockerDeploymentConfiguration, contextPsi: PsiElement, contextFile: PsiFile)

  override fun setupConfigurationFromContext(configuration: DockerRunConfig, context: ConfigurationContext, sourceElement: Ref<PsiElement>): Boolean {
    val contextPsi = context.psiLocation ?: return false
    val contextFile = contextPsi.containingFile ?: return false
    val sourceFile = contextFile.virtualFile ?: return false
    // A producer sets up only configurations of its own source type; on a mismatch no
    // configuration is made.
    if (getDeploymentSourceType(contextFile) != configuration.sourceType) return false
    // The first Docker server is taken. With none, the server stays unset and getState fails when
    // the configuration runs.
    configuration.setSource(sourceFile, DockerRunLineMarkerProviderBase.listAllDockerAccounts(context.project).firstOrNull())
    customizeConfiguration(configuration.deploymentConfiguration, contextPsi, contextFile)
    // The whole file, not the element at the caret, is reported as the source element.
    sourceElement.set(contextFile)
    return true
  }
}
