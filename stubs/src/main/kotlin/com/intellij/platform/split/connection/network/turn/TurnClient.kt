// Stand-in for the remote-development connection layer: a TURN client (no TURN server is reached here: allocation fails).
package com.intellij.platform.split.connection.network.turn

import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.InetSocketAddress

class TurnClient(lifetime: Lifetime, val serverAddress: InetSocketAddress, username: String, password: String) {
  class Allocation(val relayedAddress: InetSocketAddress)

  val socket = DatagramSocketWrapper(lifetime)

  @Suppress("RedundantSuspendModifier", "UNUSED_PARAMETER")
  suspend fun checkAndAllocate(mappedAddress: InetSocketAddress?): Allocation = throw UnsupportedOperationException("no TURN server is reached here")

  @Suppress("UNUSED_PARAMETER")
  fun createPermission(peer: InetSocketAddress) {}

  @Suppress("UNUSED_PARAMETER")
  fun destroyChannel(peer: InetSocketAddress) {}
}
