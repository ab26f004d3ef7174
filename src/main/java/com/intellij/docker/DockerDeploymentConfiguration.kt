package com.intellij.docker

/**
 * How a Docker run configuration deploys its source: the build's context folder (none: the Dockerfile's folder) and
 * whether it only builds the image.
 */
class DockerDeploymentConfiguration {
  var contextFolderPath: String? = null
  /**
   * Defaults to a full deployment, not only an image build.
   */
  var isBuildOnly: Boolean = false
}
