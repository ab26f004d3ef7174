/*
 * Lists the project's Docker accounts that none of the given run configuration wrappers names as
 * its server.
 */
package com.intellij.docker.utils

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerRunLineMarkerProviderBase
import com.intellij.docker.deployment.DockerRunConfig
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer

object DockerUtils {
  /** The Docker servers that none of the configurations deploys to. */
  @JvmStatic
  fun allServersExceptKnowns(knowns: List<DockerRunConfig.Wrapper>, project: Project): List<RemoteServer<DockerCloudConfiguration>> {
    // The server names go into a set, so duplicate wrappers collapse and each account is checked
    // with one lookup.
    val knownServers = knowns.map { it.serverName }.toSet()
    return DockerRunLineMarkerProviderBase.listAllDockerAccounts(project).filter { it.name !in knownServers }
  }
}
