// Stand-in for the IDE's rd model: the fleet RPC model of a protocol (the transport messages each side fires, an
// extension of the protocol) and the model's marshallers.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Signal

object BasicIdeRootMarshallersProvider

/** One serialized fleet RPC transport message. */
class FleetTransportMessage(val message: String)

class FleetRpcModel {
  /** Messages the client side sends. */
  val clientMessages = Signal<FleetTransportMessage>()

  /** Messages the server side sends. */
  val serverMessages = Signal<FleetTransportMessage>()
}

fun IProtocol.getFleetRpcModel(): FleetRpcModel = getOrCreateExtension(FleetRpcModel::class.java) { FleetRpcModel() }
