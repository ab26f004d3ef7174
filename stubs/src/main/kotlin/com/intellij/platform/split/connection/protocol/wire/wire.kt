// Stand-in for the remote-development connection layer: a secure wire over a stream transport, and the exchange of
// session tokens on it.
package com.intellij.platform.split.connection.protocol.wire

import com.intellij.platform.split.connection.protocol.ConnectionState
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.util.reactive.Property

interface SessionTokenHandler {
  /** The token the host sends to the guest. */
  val localToken: ByteArray

  /** The guest's token, once received. */
  val remoteToken: Any?

  /** Takes the token the guest sent; throws when it is not valid for this session. */
  fun acceptRemoteToken(token: ByteArray)
}

class SecureWireOverStreamTransport(override val transportInfo: TransportInfo?, val sessionTokenHandler: SessionTokenHandler?) : ICodeWithMeWire {
  override val connectionState = Property<ConnectionState>(ConnectionState.CONNECTED)
}
