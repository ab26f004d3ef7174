package com.intellij.docker.deploymentSource

/**
 * A kind of source a Docker run configuration builds from, of which there is one instance.
 */
abstract class DockerSingletonDeploymentSourceType
