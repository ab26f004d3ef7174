/*
 * Drives one accepted QUIC connection until it becomes a registered transport. It waits for the
 * transport creator to produce a ready transport, bounded by the configured ready timeout. It may
 * then hold the transport back by a delay set for its transport type. Finally it hands the
 * transport to the connection manager with the EDT scheduler. The class is itself a suspend
 * function of a coroutine scope, so the caller just launches it in a coroutine.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.cwm.connection.backend.CwmConnectionManagerImpl
import com.intellij.openapi.diagnostic.debug
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.config.ConnectionConfiguration
import com.intellij.platform.split.connection.network.quic.QuicServer
import com.intellij.platform.split.connection.protocol.transport.creator.TransportCreatorImpl
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.config.BackendConnectionConfiguration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class QuicConnectionHandler(
  private val transportType: TransportType,
  private val acceptData: QuicServer.AcceptData,
  private val allowTransportDelay: Boolean,
  private val connectionManager: CwmConnectionManagerImpl,
  private val lifetime: Lifetime,
  private val creator: TransportCreatorImpl,
  private val connectionLifetime: LifetimeDefinition,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val transport = withTimeoutOrNull(ConnectionConfiguration.transportReadyTimeout.value) {
      creator.createTransportAndWaitReady(connectionLifetime)
    }

    // withTimeoutOrNull gives null once the timeout expires, so nothing is handed to the
    // connection manager for this peer.
    if (transport == null) {
      LOG.warn("Transport (type: $transportType, peer: ${acceptData.peer}) is not ready for connection " +
               "after timeout: ${ConnectionConfiguration.transportReadyTimeout.value}")
      return
    }
    val delay = BackendConnectionConfiguration.getTransportDelay(transportType)
    // Both conditions must hold: the caller allows delays (getJoinLink passes true only when more
    // than one transport is enabled), and the configuration defines a delay for this transport
    // type.
    if (allowTransportDelay && delay != null) {
      LOG.debug {"Delay transport (type: $transportType, peer: ${acceptData.peer}) to: <$delay>" }
      kotlinx.coroutines.delay(delay)
    }
    // The lifetime passed here is the QUIC server's lifetime given at construction, not
    // connectionLifetime.
    connectionManager.handleNewTransport(lifetime, transport, EdtScheduler)
  }
}
