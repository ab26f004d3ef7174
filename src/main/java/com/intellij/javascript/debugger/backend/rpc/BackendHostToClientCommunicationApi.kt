/*
 * Serves the remote host-to-client API: it resolves the project from its id and returns a
 * communicator for the calling client. If that client has no session yet, the project's messaging
 * service registers one.
 */
package com.intellij.javascript.debugger.backend.rpc

import com.intellij.codeWithMe.ClientId
import com.intellij.javascript.debugger.common.rpc.HostToClientCommunicationApi
import com.intellij.javascript.debugger.common.rpc.messaging.ClientCommunicator
import com.intellij.openapi.components.service
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.findProject
import org.jetbrains.annotations.ApiStatus

@Suppress("EXPERIMENTAL_API_USAGE")
@ApiStatus.Internal
class BackendHostToClientCommunicationApi : HostToClientCommunicationApi {

  override suspend fun getHostToClientCommunication(projectId: ProjectId): ClientCommunicator {
    val project = findProject(projectId)
    val service = project.service<HostToClientMessagingService>()
    return service.subscribeClient(ClientId.current)
  }
}
