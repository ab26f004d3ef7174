/*
 * Checks that a lobby session response carries a WebSocket relay, then starts a
 * ControlWebSocketClient on that relay's endpoints and headers, tied to the given lifetime;
 * attachToSession must be called off the dispatch thread.
 */
package com.intellij.cwm.connection.backend.startup

import com.intellij.cwm.connection.backend.join.CodeWithMeSessionConnectionConfig
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.startup.ControlWebSocketClient
import com.jetbrains.rdserver.startup.RdServerConnectionManager

@Service
class RdServerRelayedConnectionsListener() {
  companion object {
    fun getInstance(): RdServerRelayedConnectionsListener = service()
  }

  fun attachToSession(sessionResponse: CreateSessionResponse, lifetime: Lifetime, connectionManager: RdServerConnectionManager, onRegistered: () -> Unit = {}, sessionConfig: CodeWithMeSessionConnectionConfig) {
    // Callers must run this on a background thread; on the dispatch thread this assertion fails
    // before any connection work starts.
    ApplicationManager.getApplication().assertIsNonDispatchThread()
    // A response without a relay throws here, so no client is created.
    val wsRelay =
      sessionResponse.wsRelay
      ?: throw IllegalStateException("Could not find relay in session data")

    // Delay is requested only when several transports are enabled, e.g. 2 gives true and 1 gives
    // false.
    val addDelayToTransportConnection = sessionConfig.enabledTransportsCount > 1
    // The client is not kept in a field; the passed lifetime alone bounds how long it runs.
    ControlWebSocketClient(
      lifetime = lifetime,
      httpHeaders = wsRelay.httpHeaders,
      onRegistered = onRegistered,
      controlChannelEndpoint = wsRelay.controlChannelEndpoint,
      acceptChannelEndpointPrefix = wsRelay.acceptChannelEndpointPrefix,
      connectionManager = connectionManager,
      addDelayToTransportConnection = addDelayToTransportConnection
    )
  }
}
