package com.intellij.platform.rpc.split

import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IdKind
import com.jetbrains.rd.framework.Identities
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.Serializers
import com.jetbrains.rd.framework.SocketWire
import com.jetbrains.rd.ide.model.BasicIdeRootMarshallersProvider
import com.jetbrains.rd.ide.model.getFleetRpcModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.ExecutionOrder
import com.jetbrains.rd.util.threading.asRdScheduler
import fleet.rpc.core.Transport
import fleet.rpc.core.TransportDisconnectedException
import fleet.rpc.core.TransportFactory
import fleet.rpc.core.TransportMessage
import fleet.rpc.core.TransportStats
import java.net.InetAddress
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

/**
 * Fleet <=> RD model bridge. See [connect] for more details
 */
internal class RdTransportFactory private constructor(
  private val protocolProvider: suspend () -> IProtocol,
  private val dispatcher: CoroutineDispatcher,
) : TransportFactory {

  /**
   * Creates a [Transport] whose channels are bridged to the protocol's shared [FleetRdTransportBridge]
   * and runs [body] with it.
   */
  override suspend fun <T> connect(
    transportStats: MutableStateFlow<TransportStats>?,
    body: suspend CoroutineScope.(Transport) -> T,
  ): T {
    LOG.info("Creating transport")
    // The provider is invoked anew on every connect call.
    val protocol = protocolProvider()
    // Fails fast with TransportDisconnectedException when the protocol lifetime has already ended,
    // before any bridge or coroutine is set up.
    if (protocol.lifetime.isNotAlive) {
      LOG.info("Protocol is not alive. Terminate transport creation")
      throw TransportDisconnectedException("Protocol is not alive", null)
    }

    val fleetTransportModel = protocol.getFleetRpcModel()
    // The bridge is bound to the protocol lifetime and its dynamic id kind, and is obtained
    // through the manager rather than constructed here.
    val fleetTransportBridge = FleetRdTransportBridgeManager.getInstance()
      .getOrCreateTransportBridge(protocol.lifetime, fleetTransportModel, protocol.identity.dynamicKind)

    // Each pair is one unlimited channel, so sends never suspend. The transport writes to
    // fromTransport, and the bridge side drains it through toBridge.
    val (fromTransport, toBridge) = channels<TransportMessage>(Channel.UNLIMITED)
    val (fromBridge, toTransport) = channels<TransportMessage>(Channel.UNLIMITED)

    // coroutineScope returns only after body and both bridge coroutines complete, so connect does
    // not return while either direction is still pumping.
    return coroutineScope {
      launch(dispatcher, block = IncomingMessagePump(fleetTransportBridge, fromBridge))
      launch(dispatcher, block = OutgoingMessagePump(toBridge, protocol, fleetTransportBridge))
      val transport = Transport(fromTransport, toTransport)
      LOG.info("Transport created successfully")

      try {
        body(transport)
      }
      finally {
        LOG.info("Transport has stopped")
      }
    }
  }

  /**
   * Creates a single channel and returns it as both its sending and its receiving end.
   */
  fun <T> channels(
    capacity: Int = 0,
    onBufferOverlow: BufferOverflow = BufferOverflow.SUSPEND,
  ): Pair<SendChannel<T>, ReceiveChannel<T>> {
    // Both ends are the same channel object, so closing the send side also ends the receive side.
    return Channel<T>(capacity, onBufferOverlow).let { it to it }
  }

  companion object {
    internal val LOG = logger<RdTransportFactory>()

    /**
     * Lazy, so the thread is created only when a factory first needs it. All factories using the
     * default share this single thread, so their bridge coroutines run one at a time.
     */
    private val rpcRequestExecutor = lazy {
      Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "RP <=> FleetRpc Bridge Executor").apply {
          // Daemon, so this thread alone does not keep the JVM running.
          isDaemon = true
          priority = Thread.MAX_PRIORITY
        }
      }.asCoroutineDispatcher()
    }

    /**
     * Create new transport factory to bridge between server and client using RD model.
     *
     * @param protocolProvider provides client RD protocol
     */
    fun client(protocolProvider: suspend () -> IProtocol): TransportFactory {
      return RdTransportFactory(protocolProvider, rpcRequestExecutor.value)
    }

    /**
     * Create new transport factory to bridge between client and server using RD model.
     *
     * @param protocolProvider provides server RD protocol
     */
    fun server(protocolProvider: suspend () -> IProtocol): TransportFactory {
      return RdTransportFactory(protocolProvider, rpcRequestExecutor.value)
    }

    /**
     * Transport factory for Test scope. Use only for tests
     *
     * @param port to connect
     * @param address to connect
     * @param dispatcher of transport
     */
    @TestOnly
    fun client(
      port: Int,
      address: InetAddress = InetAddress.getLoopbackAddress(),
      dispatcher: CoroutineDispatcher = rpcRequestExecutor.value,
    ): TransportFactory {
      val lifetimeDefinition = LifetimeDefinition()
      // The test client schedules sequentially, while the test server scheduler uses OutOfOrder.
      val scheduler = dispatcher.asRdScheduler(ExecutionOrder.Sequential)
      val wire = SocketWire.Client(lifetimeDefinition, scheduler, port = port, socketAddress = address)
      val protocol = Protocol(
        name = "fleet.rpc.rd",
        serializers = Serializers(BasicIdeRootMarshallersProvider),
        identity = Identities(IdKind.Client),
        scheduler = scheduler,
        wire = wire,
        lifetime = lifetimeDefinition,
      )
      // Every connect on this factory receives the same protocol instance.
      return RdTransportFactory({ protocol }, dispatcher)
    }

    /**
     * Transport factory for Test scope. Use only for tests
     *
     * @param port to listen for connection
     * @param dispatcher of transport
     */
    @TestOnly
    fun server(
      port: Int,
      dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): TransportFactory {
      val lifetimeDefinition = LifetimeDefinition()
      val scheduler = dispatcher.asRdScheduler(ExecutionOrder.OutOfOrder)
      val wire = SocketWire.Server(lifetimeDefinition, scheduler, port = port, allowRemoteConnections = true)
      val protocol = Protocol(
        name = "fleet.rpc.rd",
        serializers = Serializers(BasicIdeRootMarshallersProvider),
        identity = Identities(IdKind.Server),
        scheduler = scheduler,
        wire = wire,
        lifetime = lifetimeDefinition,
      )
      return RdTransportFactory({ protocol }, dispatcher)
    }
  }
}
