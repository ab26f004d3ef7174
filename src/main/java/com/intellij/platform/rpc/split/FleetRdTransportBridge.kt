package com.intellij.platform.rpc.split

import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.ide.model.FleetRpcModel
import com.jetbrains.rd.ide.model.FleetTransportMessage
import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * The fleet RPC messages of one rd protocol: what the other side fires on the model comes in on [incoming], and
 * [sendMessage] fires on this side's signal. The queue ends with the protocol's lifetime.
 */
internal class FleetRdTransportBridge(lifetime: Lifetime, private val model: FleetRpcModel, private val idKind: IdKind) {
  private val received = Channel<FleetTransportMessage>(Channel.UNLIMITED)

  val incoming: ReceiveChannel<FleetTransportMessage>
    get() = received

  init {
    // Each side listens to the other side's signal and fires on its own. A client reads
    // serverMessages and sends on clientMessages.
    val otherSide = if (idKind == IdKind.Client) model.serverMessages else model.clientMessages
    // The queue is unlimited, so trySend fails only after the close on termination, and the
    // message is then dropped.
    otherSide.advise(lifetime) { received.trySend(it) }
    lifetime.onTermination { received.close() }
  }

  fun sendMessage(message: FleetTransportMessage) {
    (if (idKind == IdKind.Client) model.clientMessages else model.serverMessages).fire(message)
  }
}

/** Keeps one bridge per protocol model while the protocol lives. */
internal class FleetRdTransportBridgeManager private constructor() {
  private val bridges = ConcurrentHashMap<FleetRpcModel, FleetRdTransportBridge>()

  /**
   * The first call for a model fixes its idKind and lifetime; later calls get that bridge whatever
   * they pass.
   */
  fun getOrCreateTransportBridge(lifetime: Lifetime, model: FleetRpcModel, idKind: IdKind): FleetRdTransportBridge =
    bridges.computeIfAbsent(model) {
      // Removing the entry when the protocol ends lets a new protocol with the same model get a
      // fresh bridge.
      lifetime.onTermination { bridges.remove(model) }
      FleetRdTransportBridge(lifetime, model, idKind)
    }

  companion object {
    private val instance = FleetRdTransportBridgeManager()

    fun getInstance(): FleetRdTransportBridgeManager = instance
  }
}
