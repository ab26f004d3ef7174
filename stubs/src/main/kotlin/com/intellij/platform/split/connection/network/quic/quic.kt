// Stand-in for the remote-development connection layer: QUIC (the native library is not here, so no server accepts) and
// STUN (no STUN exchange is made here: no external address is learnt).
package com.intellij.platform.split.connection.network.quic

import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.protocol.transport.StreamTransport
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal
import java.net.InetSocketAddress
import java.net.URI
import java.time.Duration

object Quiche {
  fun isAvailable(): Boolean = false
}

@Suppress("UNUSED_PARAMETER")
class QuicServer(lifetime: Lifetime, socket: IDatagramSocketWrapper, idleTimeout: Duration) {
  class AcceptData(val peer: InetSocketAddress, val streamTransport: StreamTransport, val lifetimeOnQuicThread: LifetimeDefinition)

  val acceptSignal = Signal<AcceptData>()
}

/** A stun: or turn: URL. */
class StunTurnUrl(val scheme: String, val host: String, val port: Int?) {
  val portNotNull: Int get() = port ?: 3478

  companion object {
    fun tryParse(url: String): StunTurnUrl? {
      val uri = runCatching { URI(url.replaceFirst(":", "://")) }.getOrNull() ?: return null
      return uri.host?.let { StunTurnUrl(uri.scheme, it, uri.port.takeIf { port -> port > 0 }) }
    }
  }
}

object StunConnector {
  @Suppress("UNUSED_PARAMETER", "RedundantSuspendModifier")
  suspend fun getStunnedAddress(lifetime: Lifetime, servers: List<StunTurnUrl>, socket: IDatagramSocketWrapper): InetSocketAddress? = null
}
