// Stand-in for the remote-development connection layer: a transport over a byte stream (a TCP socket here). Its
// handshake stands in for TLS: the guest sends one JSON line naming the session of its certificate, which the trust
// manager checks; then lines go both ways.
package com.intellij.platform.split.connection.protocol.transport

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.intellij.platform.split.connection.protocol.transport.tls.TlsData
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.io.BufferedReader
import java.io.InputStream
import java.io.OutputStream
import java.io.PrintWriter

interface StreamTransport {
  val input: InputStream
  val output: OutputStream
  fun close()
}

/** What a guest sends first. */
@Serializable
data class GuestHello(val sessionId: String?, val userName: String, val fingerprint: String, val installId: String, val sessionToken: String? = null)

class TransportWrapperImpl(
  val transportLifetime: LifetimeDefinition,
  val streamTransportLifetime: LifetimeDefinition,
  val id: String,
  private val tlsData: TlsData,
  @Suppress("unused") val isServer: Boolean,
  private val streamTransport: StreamTransport,
) {
  private val reader: BufferedReader = streamTransport.input.bufferedReader()
  private val writer = PrintWriter(streamTransport.output.bufferedWriter(), true)
  var transportInfo: TransportInfo? = null

  init {
    streamTransportLifetime.onTermination { streamTransport.close() }
  }

  /** Reads the guest's hello and checks its session with the trust manager (which throws or answers false to refuse). */
  fun handshake(): GuestHello {
    val hello = Json.decodeFromString<GuestHello>(reader.readLine() ?: error("the guest closed the connection"))
    check(tlsData.trustManager.isSessionAccepted(hello.sessionId)) { "session ${hello.sessionId} is not accepted" }
    return hello
  }

  fun readLine(): String? = reader.readLine()

  fun writeLine(line: String) = writer.println(line)
}

interface WireTransportListener {
  fun transportConnected(clientId: ClientId, transport: TransportInfo)
  fun transportDisconnected(clientId: ClientId, transport: TransportInfo)

  companion object {
    val TOPIC: Topic<WireTransportListener> = Topic(WireTransportListener::class.java)
  }
}
