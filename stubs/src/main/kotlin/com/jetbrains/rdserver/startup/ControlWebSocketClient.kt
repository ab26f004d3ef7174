// Stand-in for the remote-development host: the control channel to the lobby's WebSocket relay (a WebSocket the JDK's
// client opens with the session's headers). It prints what the lobby tells it; no guest is relayed through it here.
package com.jetbrains.rdserver.startup

import com.jetbrains.rd.util.lifetime.Lifetime
import host.Host
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage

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
    val listener = object : WebSocket.Listener {
      override fun onOpen(webSocket: WebSocket) {
        Host.log("Relay control channel open: $controlChannelEndpoint")
        onRegistered()
        webSocket.request(1)
      }

      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        Host.log("Relay: $data")
        webSocket.request(1)
        return null
      }
    }
    val builder = HttpClient.newHttpClient().newWebSocketBuilder()
    httpHeaders.forEach(builder::header)
    val webSocket = builder.buildAsync(controlChannelEndpoint, listener)
    lifetime.onTermination { webSocket.thenAccept { it.sendClose(WebSocket.NORMAL_CLOSURE, "session ended") } }
  }
}
