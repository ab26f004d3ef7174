// Stand-in for the remote-development host: the control channel to the lobby's WebSocket relay. No guest comes through
// the relay here; the client only records that it is attached until its lifetime ends.
package com.jetbrains.rdserver.startup

import com.jetbrains.rd.util.lifetime.Lifetime
import host.Host
import java.net.URI

@Suppress("unused")
class ControlWebSocketClient(
  lifetime: Lifetime,
  val httpHeaders: Map<String, String>,
  onRegistered: () -> Unit,
  val controlChannelEndpoint: URI,
  val acceptChannelEndpointPrefix: String,
  val connectionManager: RdServerConnectionManager,
  val addDelayToTransportConnection: Boolean,
) {
  init {
    Host.log("Relay control channel attached: $controlChannelEndpoint")
    lifetime.onTermination { Host.log("Relay control channel closed: $controlChannelEndpoint") }
    onRegistered()
  }
}
