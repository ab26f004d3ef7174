// Stand-in for the remote-development host: the connection manager's base (the host's side of a guest connecting: the
// handshake, the acceptance, the sessions, the wires), the direct TCP listener (a real local server socket) and the
// provider of a session's connection manager.
package com.jetbrains.rdserver.startup

import com.intellij.codeWithMe.ClientId
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.protocol.ConnectionState
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.IPasswordAuthHandler
import com.intellij.platform.split.connection.protocol.transport.StreamTransport
import com.intellij.platform.split.connection.protocol.transport.TransportWrapperImpl
import com.intellij.platform.split.connection.protocol.transport.WireTransportListener
import com.intellij.platform.split.connection.protocol.transport.creator.TransportCreatorImpl
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.intellij.platform.split.connection.protocol.transport.tls.TlsData
import com.intellij.platform.split.connection.protocol.wire.SecureWireOverStreamTransport
import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.codeWithMeConnectionExtModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.connection.ClientAcceptState
import com.jetbrains.rdserver.connection.certificate.ServerTrustManager
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import host.Host
import kotlinx.coroutines.runBlocking
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class SecureClientData(val clientId: ClientId, val userName: String, val clientFingerprint: String, val clientAnonymizedInstallId: String)

class WireInfo(val wire: ICodeWithMeWire)

class WireDesc(val wireInfo: WireInfo, val clientData: SecureClientData, val transport: TransportWrapperImpl) {
  val transportConnectionLifetime: LifetimeDefinition get() = transport.transportLifetime
}

/** The wires of the connected guests, by client. */
class WireStorage {
  private val wires = ConcurrentHashMap<ClientId, WireDesc>()
  private val clients = ConcurrentHashMap<TransportInfo, SecureClientData>()
  internal val onTerminate = ConcurrentHashMap<ClientId, () -> Unit>()

  fun getWire(clientId: ClientId): WireDesc = wires[clientId] ?: error("no wire of $clientId")

  fun getTransportOrNull(clientId: ClientId): WireDesc? = wires[clientId]

  internal fun put(clientId: ClientId, desc: WireDesc) {
    wires[clientId] = desc
    clients[desc.transport.transportInfo!!] = desc.clientData
  }

  /** The client of a transport, kept after its wire is gone. */
  internal fun clientOf(info: TransportInfo): SecureClientData? = clients[info]

  fun terminateWireIfExists(clientId: ClientId) {
    onTerminate.remove(clientId)?.invoke()
    wires.remove(clientId)?.transport?.transportLifetime?.terminate()
  }
}

abstract class RdServerConnectionManager(managerLifetime: Lifetime, val hostCertificate: Lazy<SelfSignedCertificate.SelfSignedCertificateData>,
                                         @Suppress("unused") val isCodeWithMe: Boolean) {
  protected val projects: MutableSet<Project> = ConcurrentHashMap.newKeySet()
  val wireStorage = WireStorage()
  protected val autoAcceptedClients: MutableSet<ClientId> = ConcurrentHashMap.newKeySet()
  protected val pinHolder: MutableMap<String, String> = ConcurrentHashMap()

  init {
    managerLifetime.onTermination { wireStorage.onTerminate.keys.toList().forEach(wireStorage::terminateWireIfExists) }
  }

  protected open fun createPasswordHandler(): IPasswordAuthHandler? = null
  open fun isController(clientData: SecureClientData): Boolean = false
  protected abstract fun askForConfirmationIfNeeded(id: String, clientData: SecureClientData, wire: ICodeWithMeWire, futureToComplete: CompletableFuture<ClientAcceptState>)
  abstract fun isSessionAccepted(sessionId: String?): Boolean
  open fun terminateObsoleteConnections(clientId: ClientId) {}
  open fun createSessionTokenHandler(): SessionTokenHandler? = null

  /** A client accepted before is accepted again; otherwise the host's setting "accept guests automatically" decides. */
  protected fun shouldAutoAccept(clientData: SecureClientData): Boolean =
    clientData.clientId in autoAcceptedClients || PropertiesComponent.getInstance().isTrueValue(AUTO_ACCEPT_SETTING)

  /** The short code both sides show for the client's certificate. */
  protected fun getPinString(fingerprint: String): String =
    pinHolder.getOrPut(fingerprint) { (fingerprint.hashCode().toLong() and 0xffffffL).toString().padStart(8, '0').takeLast(6) }

  fun getClientDataFromTransport(transportInfo: TransportInfo): SecureClientData =
    wireStorage.clientOf(transportInfo) ?: error("no client on transport ${transportInfo.id}")

  /** Takes a new guest connection: handshake, token exchange, acceptance; then the guest's sessions until it leaves. */
  @Suppress("UNUSED_PARAMETER")
  fun handleNewTransport(lifetime: Lifetime, transport: TransportWrapperImpl, scheduler: Any, autoAccept: Boolean = false) {
    val info = transport.transportInfo!!
    val refuse = { reason: String -> transport.writeLine("refused: $reason"); transport.transportLifetime.terminate() }
    val hello = try { transport.handshake() } catch (e: Exception) { return refuse(e.message ?: e.toString()) }
    val tokenHandler = createSessionTokenHandler()
    try {
      hello.sessionToken?.let { tokenHandler?.acceptRemoteToken(Base64.getDecoder().decode(it)) }
    }
    catch (e: Exception) {
      return refuse(e.message ?: e.toString())
    }
    val clientId = ClientId("Guest-${hello.userName}")
    val wire = SecureWireOverStreamTransport(info, tokenHandler)
    val clientData = SecureClientData(clientId, hello.userName, hello.fingerprint, hello.installId)
    wireStorage.put(clientId, WireDesc(WireInfo(wire), clientData, transport))
    val decision = CompletableFuture<ClientAcceptState>()
    if (autoAccept || isController(clientData)) decision.complete(ClientAcceptState.Accepted)
    else askForConfirmationIfNeeded(clientId.value, clientData, wire, decision)
    val state = decision.get()
    if (state != ClientAcceptState.Accepted) {
      refuse(state.name)
      return wireStorage.terminateWireIfExists(clientId)
    }
    autoAcceptedClients += clientId
    connect(clientId, hello.userName, wire, transport, info)
  }

  private fun connect(clientId: ClientId, userName: String, wire: SecureWireOverStreamTransport, transport: TransportWrapperImpl, info: TransportInfo) {
    val sessionLifetime = transport.transportLifetime.createNested()
    val appSession = ClientAppSession(clientId, true, userName, IProtocol(sessionLifetime))
    val projectSessions = projects.map { ClientProjectSession(appSession, it) }
    // The rd protocol carries the connection model to the guest: here, terminations are sent as lines.
    appSession.rdProtocol.codeWithMeConnectionExtModel.connection.advise(sessionLifetime) { model ->
      model.terminated.advise(sessionLifetime) {
        Host.log("Guest $userName terminated: ${it.reason} ${it.message.orEmpty()}")
        transport.writeLine("terminated: ${it.reason} ${it.message.orEmpty()}")
      }
    }
    wireStorage.onTerminate[clientId] = {
      projectSessions.forEach { application.messageBus.syncPublisher(RemoteClientSessionListener.TOPIC).beforeProjectSessionDestroyed(it) }
      application.messageBus.syncPublisher(WireTransportListener.TOPIC).transportDisconnected(clientId, info)
      projectSessions.forEach(ClientSessionsManager::remove)
      sessionLifetime.terminate()
      Host.log("Guest $userName disconnected")
    }
    projectSessions.forEach(ClientSessionsManager::add)
    application.messageBus.syncPublisher(WireTransportListener.TOPIC).transportConnected(clientId, info)
    application.messageBus.syncPublisher(RemoteClientSessionListener.TOPIC).appSessionInitialized(sessionLifetime, appSession)
    projectSessions.forEach { application.messageBus.syncPublisher(RemoteClientSessionListener.TOPIC).projectSessionInitialized(sessionLifetime, it) }
    Host.log("Guest $userName connected over ${info.transportType}")
    transport.writeLine("accepted")
    try {
      while (transport.readLine() != null) Unit
    }
    catch (e: IOException) {
      if (wireStorage.onTerminate.containsKey(clientId)) wire.connectionState.set(ConnectionState.FAULTED(e))
    }
    wireStorage.terminateWireIfExists(clientId)
  }

  companion object {
    const val AUTO_ACCEPT_SETTING = "codeWithMe.acceptGuestsAutomatically"
  }
}

sealed class RdServerPort {
  object Any : RdServerPort()
  class Fixed(val port: Int) : RdServerPort()
}

/** Listens for guests connecting over TCP directly, while the lifetime lasts. */
@Service(Service.Level.APP)
class RdServerDirectConnectionsListener {
  fun startListener(lifetime: LifetimeDefinition, connectionManager: RdServerConnectionManager, address: InetAddress,
                    port: RdServerPort = RdServerPort.Any, autoAccept: Boolean = false, @Suppress("UNUSED_PARAMETER") debug: Boolean = false): Pair<InetAddress, Int> {
    val server = ServerSocket()
    server.bind(InetSocketAddress(address, (port as? RdServerPort.Fixed)?.port ?: 0))
    lifetime.onTermination { server.close() }
    Host.log("Listening for direct connections on ${server.inetAddress.hostAddress}:${server.localPort}")
    thread(isDaemon = true, name = "direct connections on ${server.localPort}") {
      while (!server.isClosed) {
        val socket = try { server.accept() } catch (e: IOException) { break }
        thread(isDaemon = true, name = "direct connection ${socket.remoteSocketAddress}") {
          val connectionLifetime = lifetime.createNested()
          val id = "TCP:${socket.remoteSocketAddress}"
          val creator = TransportCreatorImpl(id, TransportType.DirectTcp) { transportLifetime, streamLifetime ->
            TransportWrapperImpl(transportLifetime, streamLifetime, id,
                                 TlsData(true, ServerTrustManager(false) { connectionManager.isSessionAccepted(it) }, { connectionManager.hostCertificate.value }),
                                 true, SocketStreamTransport(socket))
          }
          val transport = runBlocking { creator.createTransportAndWaitReady(connectionLifetime) }
          transport.transportLifetime.onTermination { connectionLifetime.terminate() }
          connectionManager.handleNewTransport(connectionLifetime, transport, EdtScheduler, autoAccept)
        }
      }
    }
    return server.inetAddress to server.localPort
  }

  companion object {
    fun getInstance(): RdServerDirectConnectionsListener = service()
  }
}

private class SocketStreamTransport(private val socket: Socket) : StreamTransport {
  override val input = socket.getInputStream()!!
  override val output = socket.getOutputStream()!!
  override fun close() = socket.close()
}

/** Gives the host the connection manager of a client's project session. */
abstract class ConnectionManagerProvider(val session: ClientProjectSession) {
  abstract fun getConnectionManager(): RdServerConnectionManager
}
