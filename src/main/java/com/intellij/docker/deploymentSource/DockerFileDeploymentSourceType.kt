/*
 * Singleton source type for Dockerfiles; getInstance returns the object itself for Java callers.
 */
package com.intellij.docker.deploymentSource

/**
 * A Dockerfile to build.
 */
object DockerFileDeploymentSourceType : DockerSingletonDeploymentSourceType() {
  @JvmStatic
  fun getInstance(): DockerFileDeploymentSourceType = this
}
