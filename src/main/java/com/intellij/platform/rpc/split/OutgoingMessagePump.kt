/*
 * Drains outgoing TransportMessages from toBridge, serializes each into a FleetTransportMessage
 * and passes it to the bridge. It runs as a coroutine body, like the incoming pump. It stops once
 * the protocol lifetime is no longer alive, and on any exit it cancels toBridge.
 */
package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.FleetTransportMessage
import com.jetbrains.rd.util.lifetime.isNotAlive
import fleet.rpc.core.TransportDisconnectedException
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import java.util.concurrent.CancellationException

internal class OutgoingMessagePump(
  private val toBridge: ReceiveChannel<TransportMessage>,
  private val protocol: IProtocol,
  private val fleetTransportBridge: FleetRdTransportBridge,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      for (message in toBridge) {
        // The check runs after each receive, so a message taken after termination is dropped
        // rather than sent.
        if (protocol.lifetime.isNotAlive) {
          RdTransportFactory.LOG.info("Message is received when lifetime is terminated. Cancelling channel")
          if (RdTransportFactory.LOG.isDebugEnabled) {
            RdTransportFactory.LOG.debug("The message to be skipped: ${message.serialize()}")
          }
          break
        }
        val fleetMessage = FleetTransportMessage(message.serialize())
        fleetTransportBridge.sendMessage(fleetMessage)
      }
    }
    finally {
      RdTransportFactory.LOG.info("Transport disconnected, closing outgoing channel")
      // Cancel outgoing queue in any case (normal stop, exception or cancellation)
      val disconnected = TransportDisconnectedException("Protocol disconnected", null)
      // cancel accepts only a CancellationException, so the disconnect exception is attached as
      // its cause.
      toBridge.cancel(CancellationException(disconnected.toString()).apply { initCause(disconnected) })
    }
  }
}
