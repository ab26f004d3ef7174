/*
 * Keeps one messaging session per client for a project and routes host requests to it. Subscribing
 * starts a session in a child scope and stores it in a shared persistent map held in a state flow,
 * and a cleanup coroutine drops the entry when the session terminates. Sending looks up the
 * session and waits a registry-set time for the client if it is absent.
 */
@file:JvmName("HostToClientMessagingServiceKt")

package com.intellij.javascript.debugger.backend.rpc

import com.intellij.codeWithMe.ClientId
import com.intellij.javascript.debugger.common.rpc.messaging.ClientCommunicator
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommunicator
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.util.coroutines.childScope
import kotlinx.collections.immutable.persistentMapOf
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.jetbrains.annotations.ApiStatus

/**
 * Service used to create and communicate with the HostToClientMessagingSession.
 */
@ApiStatus.Internal
@Service(Service.Level.PROJECT)
internal class HostToClientMessagingService(private val cs: CoroutineScope) {

  /**
   * The whole map is replaced by compare-and-set, so concurrent updates retry instead of
   * overwriting each other.
   */
  private val clientConnections = MutableStateFlow(persistentMapOf<ClientId, HostToClientMessagingSession>())

  fun subscribeClient(clientId: ClientId): ClientCommunicator {
    LOG.info("New subscription for $clientId")
    while (true) {
      val prevValue = clientConnections.value
      var nextValue = prevValue
      // An existing session is reused, so a repeated subscription for the same client gets a
      // communicator from that session.
      if (clientId !in nextValue.keys) {
        val session = createSession(clientId)
        nextValue = nextValue.put(clientId, session)
      }
      // If the map changed since it was read, the loop rereads it and tries again.
      if (clientConnections.compareAndSet(prevValue, nextValue)) {
        return nextValue[clientId]!!.clientCommunicator()
      }
    }
  }

  suspend fun <T : HostCommand.Response> sendRequestToClient(clientId: ClientId,
                                                            message: HostCommand.Request<T>): T {
    LOG.debug { "Sending request to client $clientId: $message" }

    var session = clientConnections.value[clientId]

    if (session == null) {
      LOG.warn("Can't find client $clientId. Trying to wait for it to connect")
      // The registry value is read as milliseconds, so a value of 5000 waits up to five seconds.
      val clientConnectionTimeout = Registry.intValue("js.debugger.client.connection.timeout").toDuration(DurationUnit.MILLISECONDS)
      session = withTimeoutOrNull(clientConnectionTimeout) {
        waitForClientConnection(clientId)
      }
    }
    // Null here means the wait timed out before the client subscribed.
    if (session == null) {
      throw ClientNotConnectedException("Can't send request: client $clientId not connected")
    }

    return session.sendRequest(message)
  }

  private fun createSession(clientId: ClientId): HostToClientMessagingSession {
    // Each client gets its own child scope under the service scope.
    val cs = cs.childScope("Client $clientId")
    val communicator = HostCommunicator(clientId, cs, Channel(Channel.UNLIMITED), Channel(Channel.UNLIMITED))
    val clientsConnectionSession = HostToClientMessagingSession.startSession(communicator)

    // This runs in the service scope, and the finally block removes the entry even if the wait is
    // cancelled.
    this.cs.launch(CoroutineName("Cleanup [$clientId]")) {
      try {
        clientsConnectionSession.awaitTermination()
      } finally {
        while (true) {
          val prevValue = clientConnections.value
          val nextValue = prevValue.remove(clientId)
          if (clientConnections.compareAndSet(prevValue, nextValue)) {
            break
          }
        }
      }
    }

    return clientsConnectionSession
  }

  private suspend fun waitForClientConnection(clientId: ClientId): HostToClientMessagingSession {
    // Suspends until a map published by the flow contains the client, checking the current value
    // first.
    val sessionsWithClient = clientConnections.first { connectionsMap -> clientId in connectionsMap }
    return sessionsWithClient[clientId]!!
  }
}

internal val LOG = logger<HostToClientMessagingService>()
