package com.intellij.javascript.debugger.common.rpc

import com.intellij.javascript.debugger.common.rpc.messaging.ClientCommunicator
import com.intellij.platform.project.ProjectId
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc

/** What a client calls on the host to receive the host's requests for a project and answer them. */
@Rpc
interface HostToClientCommunicationApi : RemoteApi<Unit> {
  /**
   * The returned communicator brings the host's requests in and carries the client's responses
   * out.
   */
  suspend fun getHostToClientCommunication(projectId: ProjectId): ClientCommunicator
}
