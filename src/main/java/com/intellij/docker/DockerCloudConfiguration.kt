package com.intellij.docker

/**
 * The settings of a Docker server (a remote server of the Docker type).
 */
class DockerCloudConfiguration
