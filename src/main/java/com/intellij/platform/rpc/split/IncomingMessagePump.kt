/*
 * Forwards each message from the bridge's incoming queue into fromBridge after deserializing it
 * into a TransportMessage. It runs as a coroutine body, and whatever ends the loop, fromBridge is
 * closed with a disconnect exception.
 */
package com.intellij.platform.rpc.split

import fleet.rpc.core.TransportDisconnectedException
import fleet.rpc.core.TransportMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

internal class IncomingMessagePump(
  private val fleetTransportBridge: FleetRdTransportBridge,
  private val fromBridge: SendChannel<TransportMessage>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val incomingQueue = fleetTransportBridge.incoming
      for (message in incomingQueue) {
        val transportMessage = TransportMessage.deserialize(message.message)
        // Sending can suspend, so a consumer that reads slowly from fromBridge holds back reading
        // from the incoming queue.
        fromBridge.send(transportMessage)
      }
    }
    finally {
      RdTransportFactory.LOG.info("Transport disconnected, closing incoming channel")
      // Close incoming queue in any case (normal stop, exception or cancellation)
      fromBridge.close(TransportDisconnectedException("Protocol disconnected", null))
    }
  }
}
