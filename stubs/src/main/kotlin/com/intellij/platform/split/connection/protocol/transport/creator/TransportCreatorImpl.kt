// Stand-in for the remote-development connection layer: makes a transport for an accepted connection.
package com.intellij.platform.split.connection.protocol.transport.creator

import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.protocol.transport.TransportWrapperImpl
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

class TransportInfo(val transportType: TransportType, val id: String)

class TransportCreatorImpl(
  private val id: String,
  private val transportType: TransportType,
  private val create: (LifetimeDefinition, LifetimeDefinition) -> TransportWrapperImpl,
) {
  @Suppress("RedundantSuspendModifier")
  suspend fun createTransportAndWaitReady(lifetime: LifetimeDefinition): TransportWrapperImpl =
    create(lifetime.createNested(), lifetime.createNested()).also { it.transportInfo = TransportInfo(transportType, id) }
}
