// Stand-in for the remote-development connection layer: a guest's wire and its state.
package com.intellij.platform.split.connection.protocol

import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.util.reactive.Property

sealed class ConnectionState {
  object CONNECTED : ConnectionState()
  object DISCONNECTED : ConnectionState()
  class FAULTED(val error: Throwable) : ConnectionState()
}

interface ICodeWithMeWire {
  val transportInfo: TransportInfo?
  val connectionState: Property<ConnectionState>
}

interface IPasswordAuthHandler
