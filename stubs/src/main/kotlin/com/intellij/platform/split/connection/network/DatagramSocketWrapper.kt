// Stand-in for the remote-development connection layer: a UDP socket open while its lifetime lasts.
package com.intellij.platform.split.connection.network

import com.jetbrains.rd.util.lifetime.Lifetime
import java.net.DatagramSocket

interface IDatagramSocketWrapper {
  val socket: DatagramSocket
}

class DatagramSocketWrapper(lifetime: Lifetime) : IDatagramSocketWrapper {
  override val socket = DatagramSocket(0)

  init {
    lifetime.onTermination { socket.close() }
  }
}
