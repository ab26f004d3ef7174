/*
 * Builds Docker run configurations from Dockerfiles, using the Dockerfile deployment source type
 * of the Docker run configuration type. Only DockerPsiFile instances are reported as having that
 * source type; other files get null. During customization the build context folder is filled from
 * auto-detection, and the configuration keeps its existing value when nothing is detected.
 */
package com.intellij.docker.dockerFile;

import com.intellij.docker.DockerCloudType;
import com.intellij.docker.DockerDeploymentConfiguration;
import com.intellij.docker.deployment.DockerRunConfigurationProducerBase;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerSingletonDeploymentSourceType;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockerFileRunConfigurationProducer extends DockerRunConfigurationProducerBase {
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    // The factory matches the Dockerfile source type that getDeploymentSourceType returns for
    // Dockerfiles.
    return DockerCloudType.getRunConfigurationType().getFactoryForType(DockerFileDeploymentSourceType.getInstance());
  }

  @Override
  protected @Nullable DockerSingletonDeploymentSourceType getDeploymentSourceType(@NotNull PsiFile psiFile) {
    return psiFile instanceof DockerPsiFile ? DockerFileDeploymentSourceType.getInstance() : null;
  }

  @Override
  protected void customizeConfiguration(@NotNull DockerDeploymentConfiguration configuration,
                                        @NotNull PsiElement contextPsi,
                                        @NotNull PsiFile contextFile) {
    // Non-Dockerfile contexts leave the configuration unchanged, and the cast below depends on
    // this guard.
    if (!(contextFile instanceof DockerPsiFile)) return;

    String autoDetectedContextPath = DockerFileContextFolderDetectorKt.detectContextFolderForDockerfile((DockerPsiFile)contextFile);
    // A null result keeps the configuration's current context folder rather than clearing it.
    if (autoDetectedContextPath != null) {
      configuration.setContextFolderPath(autoDetectedContextPath);
    }
  }
}
