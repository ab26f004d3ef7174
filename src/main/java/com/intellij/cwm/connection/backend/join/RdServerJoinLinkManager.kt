/*
 * Creates, caches and tears down the host's shareable join link for a project. getJoinLink
 * resolves the lobby server configuration and checks the lobby build. It decides per transport
 * whether that transport is enabled, starts its listeners, registers a lobby session and stores
 * the result in joinLink. getDebugJoinLink does the same for one local direct listener, with no
 * lobby. Each listener runs under its own lifetime nested in the service lifetime. That lifetime
 * ends when creation fails or the session ends, and ending the session also clears joinLink. A
 * health checker reports address changes to onAddressChanged, which re-publishes the session data.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.cwm.connection.backend.CwmConnectionManagerHolder
import com.intellij.cwm.connection.backend.EnterpriseLobbyServerClientConfiguration
import com.intellij.cwm.connection.backend.RdServerLobbySessionManager
import com.intellij.cwm.connection.backend.internal.CwmEULA
import com.intellij.cwm.connection.backend.startup.RdServerRelayedConnectionsListener
import com.intellij.cwm.connection.lobby.LobbyServerApi
import com.intellij.cwm.connection.lobby.LobbyServerClient
import com.intellij.cwm.connection.lobby.LobbyServerClientImpl
import com.intellij.cwm.connection.lobby.LobbyServerSession
import com.intellij.cwm.connection.lobby.LobbyServerSessionClient
import com.intellij.cwm.connection.lobby.LobbySessionsLimitReachedException
import com.intellij.cwm.connection.network.CwmStunUtil
import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.cwm.plugin.common.connection.CodeWithMeSessionTerminationReasonsData
import com.intellij.cwm.plugin.common.toolbar.CWMPopupHandler
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.CwmFeatureRegistryUtil
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.cwm.plugin.join.GetJoinLinkAction
import com.intellij.cwm.plugin.join.JoinLinkData
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.cwm.plugin.permissions.PermissionsDialog
import com.intellij.cwm.plugin.session.CodeWithMeSessionListener
import com.intellij.cwm.plugin.ui.CWMHostNotifications
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.startChildBackgroundAsync
import com.intellij.openapi.rd.util.startWithBackgroundProgressAsync
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.impl.config.ConnectionConfiguration
import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.quic.QuicServer
import com.intellij.platform.split.connection.network.quic.Quiche
import com.intellij.platform.split.connection.network.quic.StunConnector
import com.intellij.platform.split.connection.network.quic.StunTurnUrl
import com.intellij.platform.split.connection.network.turn.TurnClient
import com.intellij.platform.split.connection.protocol.transport.TransportWrapperImpl
import com.intellij.platform.split.connection.protocol.transport.creator.TransportCreatorImpl
import com.intellij.platform.split.connection.protocol.transport.tls.TlsData
import com.intellij.remoteDev.downloader.exceptions.CodeWithMeDownloaderExceptionHandler
import com.intellij.remoteDev.downloader.exceptions.CodeWithMeUnavailableException
import com.intellij.remoteDev.downloader.exceptions.LobbyConnectionRefused
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.text.VersionComparatorUtil
import com.intellij.util.ui.TextTransferable
import com.jetbrains.codeWithMe.lobby.CodeWithMeFeature
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.codeWithMe.lobby.StunTurnServer
import com.jetbrains.codeWithMe.lobby.TurnAllocationInfo
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.catch
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.string.printToString
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rdserver.connection.TurnServerEncryptionUtil
import com.jetbrains.rdserver.connection.certificate.ServerTrustManager
import com.jetbrains.rdserver.startup.RdServerDirectConnectionsListener
import com.jetbrains.rdserver.startup.RdServerPort

import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.toJavaDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.future.asCompletableFuture

import org.jetbrains.annotations.ApiStatus

/**
 * Shared by this file and by QuicConnectionHandler in the same package.
 */
internal val LOG: Logger = logger<RdServerJoinLinkManager>()

class RdServerJoinLinkManager(private val project: Project, coroutineScope: CoroutineScope) : LifetimedService(), BackendJoinLinkManager {
  companion object {
    /**
     * Casts the registered BackendJoinLinkManager service, so it throws ClassCastException if
     * another implementation is registered for the project.
     */
    fun getInstance(project: Project): RdServerJoinLinkManager = project.service<BackendJoinLinkManager>() as RdServerJoinLinkManager

    /**
     * Each feature is read from an IDE registry key and an OS-level configuration key. Both must
     * be true in getSettingWithPolicies for the feature to turn on.
     */
    @ApiStatus.Internal
    const val p2pEnabledRegistryKey = "codeWithMe.peer2peer.enabled"
    private const val p2pEnabledOsConfigKey = "p2pEnabled"

    @ApiStatus.Internal
    const val relayEnabledRegistryKey = "codeWithMe.relay.enabled"
    private const val relayEnabledOsConfigKey = "relayEnabled"

    @ApiStatus.Internal
    const val directConnectionsEnabledRegistryKey = "codeWithMe.direct.enabled"
    private const val directConnectionsEnabledOsConfigKey = "directConnectionsEnabled"

    @ApiStatus.Internal
    const val turnRelayEnabledRegistryKey = "codeWithMe.turnRelay.enabled"
    private const val turnRelayEnabledOsConfigKey = "turnRelayEnabled"

    @ApiStatus.Internal
    const val forceRegionRegistryKey = "codeWithMe.forceRegion"

    @ApiStatus.Internal
    const val useShortLinksRegistryKey = "codeWithMe.useShortLinks"

    /**
     * Threshold of host external address mismatches used by the host connection health checker.
     */
    internal const val EXTERNAL_ADDRESS_MISMATCH_THRESHOLD = 1

    /**
     * Turns a blank registry value into null. For example, "" or "  " gives null, and that null
     * becomes SessionData.forceRegion.
     */
    private fun getForceRegionRegistryValue(): String? {
      val value = Registry.stringValue(forceRegionRegistryKey)
      if (value.isBlank()) {
        return null
      }
      return value
    }

    @ApiStatus.Internal
    fun isShortLinksEnabled(): Boolean = Registry.`is`(useShortLinksRegistryKey)
  }

  // lifetimeDefinition is kept so terminateExistingJoinLink can end the session, and lifetime is
  // that definition's own lifetime. lobbyServerSession and telephonyUrl are null for debug links.
  data class JoinLinkDataImpl(
    override val sessionId: String,
    val lifetimeDefinition: LifetimeDefinition,
    override val lifetime: Lifetime,
    override val telephonyUrl: String?,
    override val url: URI,
    val lobbyServerSession: LobbyServerSession?
  ) : JoinLinkData

  // Holds the current link. It is set when getJoinLink or getDebugJoinLink finishes, and reset to
  // null by the session lifetime's termination handler, so a non-null value means a live session.
  private val joinLink = AtomicReference<JoinLinkDataImpl?>()

  // Starts as null. The same-named local variable inside getJoinLink is a separate variable and
  // does not write to this reference.
  internal val hostExternalAddress = AtomicReference<InetSocketAddress?>(null)

  override val joinLinkData: JoinLinkData? get() = joinLink.get()

  override val currentSessionId: String?
    get() = joinLink.get()?.sessionId

  // Lets the link getters return the cached URL instead of creating a second session while one is
  // live.
  override fun getExistingJoinLink(): URI? {
    return joinLink.get()?.url
  }

  // The order matters. Guests are disconnected and sessionEnded is published while the link data
  // is still current; terminating the lifetime then runs the onTermination handler, which clears
  // joinLink and stops the listeners. If the lifetime is already dead, or there is no link,
  // nothing happens, so repeated calls are harmless.
  override fun terminateExistingJoinLink(reasonData: CodeWithMeSessionTerminationReasonsData) {
    val linkData = joinLink.get()
    if (linkData?.lifetimeDefinition?.isAlive == true) {
      CwmConnectionManagerHolder.getInstance(project).connectionManager.disconnectAllClients(reasonData.toGuestTerminationReasonsData())

      project.messageBus.syncPublisher(CodeWithMeSessionListener.TOPIC).sessionEnded(reasonData.reason, linkData)

      linkData.lifetimeDefinition.terminate()
    }
  }

  private val coroutineScope = coroutineScope

  fun getDebugJoinLink(localDebugInterface: String, localDebugPort: Int): CompletionStage<URI> {
    return getExistingJoinLink()?.let(CompletableFuture<URI>::completedFuture)
           ?: run {
             val sessionLifetimeDef = serviceLifetime.createNested()
             val directListenerLifetimeDef = serviceLifetime.createNested()

             coroutineScope.startChildBackgroundAsync {
               val connectionManager = CwmConnectionManagerHolder.getInstance(project).connectionManager

               LOG.info("Auto-accepting connection from socket transport because the link is created using getDebugJoinLink")

               RdServerDirectConnectionsListener.getInstance()
                 .startListener(directListenerLifetimeDef, connectionManager, Inet4Address.getByName(localDebugInterface), RdServerPort.Fixed(localDebugPort), true, true)

               val link = URI("debug://$localDebugInterface:$localDebugPort")
               // The session id is a fixed string of 22 'A' characters, not an id issued by a
               // lobby.
               val linkData = JoinLinkDataImpl("A".repeat(22), sessionLifetimeDef, sessionLifetimeDef.lifetime, null, link, null)

               joinLink.set(linkData)

               // Ending the session clears the cached link and stops the listener. catch keeps a
               // failure while stopping from escaping the termination handler.
               sessionLifetimeDef.lifetime.onTermination {
                 joinLink.set(null)
                 catch { directListenerLifetimeDef.terminate() }
               }

               project.messageBus.syncPublisher(CodeWithMeSessionListener.TOPIC).sessionCreated(linkData)

               link
             }.asCompletableFuture()
           }
  }

  // Returns the cached link if one exists. Otherwise it runs creation under a background progress
  // indicator. The four nested lifetimes are created before the try block so the catch can end all
  // of them if any step throws; after success, the session's termination handler ends them.
  fun getJoinLink(): CompletionStage<URI> {
    return getExistingJoinLink()?.let(CompletableFuture<URI>::completedFuture)
           ?: serviceLifetime.startWithBackgroundProgressAsync(project, CodeWithMeBackendBundle.message("progress.title.creating.join.link"), false) {
             val directListenerLifetimeDef = serviceLifetime.createNested()
             val p2pLifetimeDef = serviceLifetime.createNested()
             val turnRelayLifetimeDef = serviceLifetime.createNested()
             val wsRelaySocketLifetimeDef = serviceLifetime.createNested()

             try {
               val codeWithMeSettings = service<CodeWithMeSystemSettings>()
               val connectionManager = CwmConnectionManagerHolder.getInstance(project).connectionManager
               val hostCertificate = connectionManager.hostCertificate

               LOG.info("Getting Code With Me configuration")
               // Waits at most 15000 ms for the configuration to leave its loading state. A
               // timeout gives null, and error() turns that into IllegalStateException, which the
               // catch below handles.
               val configurationResult = withTimeoutOrNull(15000L, LobbyServerConfigurationAwaiter(codeWithMeSettings))
                                         ?: error("Failed to get Code With Me server configuration options is 15000 ms")

               val lobbyServerClient = when (configurationResult) {
                 // Both lobby client kinds are given the host certificate fingerprint.
                 LobbyServerConfiguration.Disabled -> throw CodeWithMeSystemSettings.CodeWithMeDisabledException()
                 is LobbyServerConfiguration.Enterprise -> {
                   val clientConfiguration = EnterpriseLobbyServerClientConfiguration(serviceLifetime.coroutineScope, configurationResult.serviceEndpoint, hostCertificate.value.fingerprint)
                   LobbyServerClientImpl(clientConfiguration)
                 }
                 is LobbyServerConfiguration.Public -> {
                   val lobbyServerUrl = configurationResult.url.serverURL
                   LobbyServerApi.createHostClient(lobbyServerUrl, hostCertificate.value.fingerprint, !configurationResult.url.isSetExplicitly)
                 }
                 // Loading is expected to be excluded by the configuration wait. Reaching it
                 // here is treated as a failure.
                 LobbyServerConfiguration.Loading -> throw IllegalStateException("Got Loading state of CWM configuration, however is should be filtered out")
               }

               LOG.info("Getting lobby server info")
               val serverInfo = lobbyServerClient.serverInfo()

               LOG.info("Received server info from lobby server ${lobbyServerClient.apiBaseUrl}: $serverInfo")

               val requiredLobbyServerBuildNumber = "1698"
               val lobbyBuild = serverInfo.lobbyServerBuildNumber
               // "SNAPSHOT" skips the check. Otherwise the build is compared with "1698" as a
               // version. For example, "1650" compares lower and throws the incompatibility
               // message, while "1698" or "1700" passes.
               if (lobbyBuild != "SNAPSHOT" && VersionComparatorUtil.compare(lobbyBuild, requiredLobbyServerBuildNumber) < 0) {
                 throw IllegalStateException(CodeWithMeBackendBundle.message(
                   "notification.text.lobby.version.not.compatible",
                   lobbyBuild,
                   ApplicationInfo.getInstance().fullApplicationName,
                   requiredLobbyServerBuildNumber,
                   ApplicationInfo.getInstance().versionName
                 ))
               }

               val lobbySessionManager = CwmSessionManager.getInstance(project) as RdServerLobbySessionManager

               // serverInfo.stunServers is split into plain STUN entries, used for address
               // discovery and the peer-to-peer check, and TURN entries, used for the relay.
               val simpleStunServers = CwmStunUtil.filterSimpleStunServers(serverInfo.stunServers)
               val turnServers = CwmStunUtil.filterTurnServers(serverInfo.stunServers)
               val sessionConfig = calculateSessionConfig(serverInfo, simpleStunServers, turnServers)

               val directLinkPort = if (sessionConfig.directConnectionsEnabled) {
                 // Address 0 is the wildcard address, and no port is passed. The second element of
                 // the returned pair is the port actually bound, and it goes into SessionData as
                 // directTcpLocalPort.
                 val port = RdServerDirectConnectionsListener.getInstance().startListener(directListenerLifetimeDef, connectionManager, InetSocketAddress(0).address)
                 port.second
               } else null

               var hostExternalAddress: InetSocketAddress? = null
               var hostPeer2PeerQuicEndpoint: String? = null
               val hostPeer2PeerDatagramSocketWrapper = AtomicReference<DatagramSocketWrapper?>()
               if (sessionConfig.p2pEnabled) {
                 val socketWrapper = DatagramSocketWrapper(p2pLifetimeDef)
                 hostPeer2PeerDatagramSocketWrapper.set(socketWrapper)
                 // Delays are allowed only when several transports compete. With just peer-to-peer
                 // enabled, enabledTransportsCount is 1 and no delay is applied.
                 startQuicServer(p2pLifetimeDef, socketWrapper, TransportType.Peer2PeerQuic, allowTransportDelay = sessionConfig.enabledTransportsCount > 1)
                 // STUN is asked for the external address of this same socket, so the endpoint
                 // published to the lobby matches the socket the QUIC server listens on. If
                 // discovery fails, the endpoint stays null.
                 hostExternalAddress = StunConnector.getStunnedAddress(p2pLifetimeDef, simpleStunServers, socketWrapper)
                 hostPeer2PeerQuicEndpoint = hostExternalAddress?.toQuicUrlString()
               }

               val turnClient = AtomicReference<TurnClient?>()
               var turnAllocationInfo: TurnAllocationInfo? = null
               if (sessionConfig.turnRelayEnabled && turnServers.isNotEmpty()) {
                 try {
                   // Only the first TURN server is tried.
                   val turnServer = turnServers.first()
                   val turnServerUrl = turnServer.uri
                   val turnServerUserNameEncrypted = turnServer.username?.value
                   val turnServerPasswordEncrypted = turnServer.password?.value

                   if (turnServerUserNameEncrypted != null && turnServerPasswordEncrypted != null) {
                     // The key depends on the lobby build number, and both credentials are
                     // decrypted with it. If either one decrypts to null, no TURN client is
                     // created and nothing is logged. If either encrypted value is missing, the
                     // else branch below throws.
                     val turnSecretKey = TurnServerEncryptionUtil.generateTurnSecretKey(serverInfo.lobbyServerBuildNumber)
                     val turnServerUsername = TurnServerEncryptionUtil.tryDecryptTurnServerSecretData("username", turnSecretKey, turnServerUserNameEncrypted)
                     val turnServerPassword = TurnServerEncryptionUtil.tryDecryptTurnServerSecretData("password", turnSecretKey, turnServerPasswordEncrypted)
                     if (turnServerUsername != null && turnServerPassword != null) {
                       val client = createTurnClient(turnRelayLifetimeDef, turnServerUrl, turnServerUsername, turnServerPassword)
                       turnClient.set(client)
                       // The external address found through STUN, which may be null, is passed as
                       // the mapped address.
                       turnAllocationInfo = makeHostTurnAllocation(turnRelayLifetimeDef, client, hostExternalAddress,
                                                                   allowDelayTransport = sessionConfig.enabledTransportsCount > 1)
                     }
                   } else {
                     throw IllegalStateException("Something went wrong with TURN server credentials")
                   }
                 } catch (t: Throwable) {
                   LOG.warn("Can't create allocation on turn server", t)
                 }
               }

               // The two leading nulls are the existing session id and update token, which asks
               // for a new lobby session. onAddressChanged fills them in later to update this
               // session.
               val sessionData = SessionData(
                 null,
                 null,
                 directLinkPort,
                 hostPeer2PeerQuicEndpoint,
                 turnAllocationInfo,
                 sessionConfig.relayEnabled,
                 sessionConfig.telephonyEnabled,
                 getForceRegionRegistryValue()
               )

               val lobbyServerSession = lobbySessionManager.createSession(lobbyServerClient, serverInfo, sessionData, hostCertificate.value)
               LOG.info("Received response from lobby server: ${lobbyServerSession.sessionResponse}")

               val shareableLink = lobbyServerSession.sessionResponse.getShareableJoinLink(hostCertificate.value)

               // sessionUpdateToken is asserted non-null, so a response without a token throws
               // here, and the catch ends the listeners.
               val sessionLifetimeDef = lobbySessionManager.registerSession(lobbyServerClient, lobbyServerSession.sessionResponse.sessionId,
                                                                            lobbyServerSession.sessionResponse.sessionUpdateToken!!,
                                                                            lobbyServerSession.sessionResponse.nextHeartbeatIntervalMs,
                                                                            lobbyServerSession.isOnPremise)

               if (sessionConfig.relayEnabled) {
                 LOG.info("Attach WS Controlled socket")
                 RdServerRelayedConnectionsListener.getInstance().attachToSession(lobbyServerSession.sessionResponse, wsRelaySocketLifetimeDef, connectionManager, sessionConfig = sessionConfig)
               }

               // This lifetime is nested in the session lifetime and handed to the address-change
               // handler. That lets the handler stop the first client listener without ending the
               // session.
               val connectionsLifetime = sessionLifetimeDef.createNested()

               // Clients are awaited only if there is something they could connect to: a
               // peer-to-peer socket or a TURN allocation. For example, peer-to-peer enabled but
               // with no STUN result still starts the listener, because the socket exists; TURN
               // enabled but with a failed allocation does not count.
               if ((sessionConfig.p2pEnabled && hostPeer2PeerDatagramSocketWrapper.get() != null) || (sessionConfig.turnRelayEnabled && turnAllocationInfo != null)) {
                 LOG.info("Start listening for P2P and TURN connected clients")
                 lobbySessionManager.listenForConnectedClients(lobbyServerClient, connectionsLifetime,
                                                               lobbyServerSession.sessionResponse.listenForClientConnectionEndpoint,
                                                               hostPeer2PeerDatagramSocketWrapper.get(), turnClient.get(),
                                                               lobbyServerSession.sessionResponse.sessionUpdateToken, hostCertificate.value)
               }

               startHostConnectionHealthChecker(
                 sessionLifetimeDef.createNested(), serverInfo,
                 onAddressChanged = HostAddressChangeHandler(
                   this@RdServerJoinLinkManager,
                   connectionsLifetime,
                   sessionConfig,
                   lobbyServerSession,
                   sessionData,
                   lobbyServerClient,
                   turnClient,
                   serverInfo,
                   hostCertificate,
                   hostPeer2PeerDatagramSocketWrapper
                 )
               )

               // The lobby's jitsiRoomUrl becomes the link's telephonyUrl.
               val linkData = JoinLinkDataImpl(lobbyServerSession.sessionResponse.sessionId, sessionLifetimeDef, sessionLifetimeDef.lifetime, lobbyServerSession.sessionResponse.jitsiRoomUrl, shareableLink, lobbyServerSession)

               joinLink.set(linkData)

               // The same cleanup covers both kinds of session end: terminateExistingJoinLink and
               // the end of the lifetime registered with the lobby session manager. Each terminate
               // is wrapped in catch so one failure does not stop the others from running.
               sessionLifetimeDef.lifetime.onTermination {
                 joinLink.set(null)
                 catch { directListenerLifetimeDef.terminate() }
                 catch { p2pLifetimeDef.terminate() }
                 catch { turnRelayLifetimeDef.terminate() }
                 catch { wsRelaySocketLifetimeDef.terminate() }
                 scheduleSessionRemoval(lobbyServerSession.sessionClient)
               }

               project.messageBus.syncPublisher(CodeWithMeSessionListener.TOPIC).sessionCreated(linkData)

               shareableLink
             }
             catch (t: Throwable) {
               directListenerLifetimeDef.terminate()
               p2pLifetimeDef.terminate()
               turnRelayLifetimeDef.terminate()
               wsRelaySocketLifetimeDef.terminate()
               throw t
             }
           }
  }

  private fun scheduleSessionRemoval(lobbySessionClient: LobbyServerSessionClient) {
    // The eternal lifetime is used because this is called from the session's termination handler.
    // A job tied to the ending session lifetime could not run to completion.
    Lifetime.Eternal.launchBackground {
      LobbySessionRemoval(lobbySessionClient)(this)
    }
  }

  // Each flag comes from getSettingWithPolicies. The extra predicates need the QUIC library for
  // peer-to-peer and TURN, a STUN or TURN server list that is not empty, and embedded browser
  // support for telephony.
  private fun calculateSessionConfig(serverInfo: ServerInfoResponse, simpleStunServers: List<StunTurnUrl>, turnServers: List<StunTurnServer>): CodeWithMeSessionConnectionConfig {
    val relayEnabled =
      serverInfo.getSettingWithPolicies(CodeWithMeFeature.WsRelay,
                                        relayEnabledRegistryKey,
                                        relayEnabledOsConfigKey)

    val p2pEnabled =
      serverInfo.getSettingWithPolicies(
        CodeWithMeFeature.Peer2PeerQuic,
        p2pEnabledRegistryKey,
        p2pEnabledOsConfigKey,
        {
          Quiche.isAvailable().let {
            it to "Quiche.isAvailable = $it"
          }
        }, {
          simpleStunServers.isNotEmpty().let {
            it to "simpleStunServers.isNotEmpty() = $it"
          }
        })

    val telephonyEnabled =
      serverInfo.getSettingWithPolicies(CodeWithMeFeature.JitsiTelephony,
                                        "codeWithMe.voiceChat.enabled",
                                        "telephonyEnabled", {
                                          JBCefApp.isSupported().let {
                                            it to "JBCefApp.isSupported() = $it"

                                          }
                                        })

    val directConnectionsEnabled =
      serverInfo.getSettingWithPolicies(CodeWithMeFeature.DirectTcp,
                                        directConnectionsEnabledRegistryKey,
                                        directConnectionsEnabledOsConfigKey)

    val turnRelayEnabled =
      serverInfo.getSettingWithPolicies(
        CodeWithMeFeature.TurnRelayQuic,
        turnRelayEnabledRegistryKey,
        turnRelayEnabledOsConfigKey,
        {
          Quiche.isAvailable().let {
            it to "Quiche.isAvailable = $it"
          }
        }, {
          turnServers.isNotEmpty().let {
            it to "turnServers.isNotEmpty() = $it"
          }
        })

    return CodeWithMeSessionConnectionConfig(
      relayEnabled = relayEnabled,
      directConnectionsEnabled = directConnectionsEnabled,
      p2pEnabled = p2pEnabled,
      telephonyEnabled = telephonyEnabled,
      turnRelayEnabled = turnRelayEnabled
    )
  }

  override fun createJoinLink(debug: Boolean, onSuccess: () -> Unit) {
    // The checks run in this order, and any one of them can stop link creation: Code With Me
    // enabled, EULA accepted (the acceptance dialog may be shown), then the permissions dialog
    // unless the popup flag says it is not needed.
    if (!service<CodeWithMeSystemSettings>().isCodeWithMeEnabled().value) {
      LOG.info("Code with is disabled")
      Messages.showErrorDialog(project, CodeWithMeBackendBundle.message("notification.code.with.me.disabled"), PlatformSplitBundle.message("product.name"))
      return
    }
    if (!CwmEULA.isAccepted()) {
      if (!CwmEULA.showEulaAcceptanceDialog()) {
        logger<GetJoinLinkAction>().warn("CWM EULA declined, will not create join link")
        return
      }
    }

    if (!CWMPopupHandler.showNewStartSessionPopup) {
      if (!PermissionsDialog(project, true).showAndGet())
        return
    }
    val linkRequest =
      if (debug) {
        // System properties override the debug listener; the defaults are port 5511 and 127.0.0.1.
        // A non-numeric port value falls back to 5511 through toIntOrNull.
        val listenPort = System.getProperty("codeWithMe.internal.listenPortOnProjectOpen")?.toIntOrNull() ?: 5511
        val listenOn = System.getProperty("codeWithMe.internal.listenOn") ?: "127.0.0.1"
        getDebugJoinLink(listenOn, listenPort)
      }
      else {
        getJoinLink()
      }

    // handleAsync runs this callback on the default async executor, not the EDT, so dialogs are
    // posted with invokeLater. The specific exception types are tested before the generic non-null
    // branch, so their dialogs win.
    linkRequest.handleAsync { link: URI?, exception: Throwable? ->
      when {
        exception is LobbyConnectionRefused -> {
          LOG.info("Failed to connect to a lobby server: ${exception.cause?.message}", exception.cause)
          ApplicationManager.getApplication().invokeLater {
            Messages.showErrorDialog(project, CodeWithMeBackendBundle.message("notification.join.link.error", exception.message ?: exception.cause?.message ?: "<error message is not available>"), PlatformSplitBundle.message("product.name"))
          }
        }
        exception is LobbySessionsLimitReachedException -> {
          LOG.info("Sessions limit reached on lobby server: ${exception.message}", exception)
          ApplicationManager.getApplication().invokeLater {
            val result = CWMHostNotifications.showSessionsLimitDialog(project)
            if (result == CWMHostNotifications.SessionsLimitDialogResult.RETRY) {
              ApplicationManager.getApplication().invokeLater {
                // Retry goes back through createJoinLink, so the enabled, EULA and permission
                // checks run again.
                createJoinLink(debug, onSuccess)
              }
            }
          }
        }
        exception is CodeWithMeUnavailableException -> {
          LOG.info("Code With Me is forbidden for this user: ${exception.message}", exception)
          CodeWithMeDownloaderExceptionHandler.handle(PlatformSplitBundle.message("product.name"), exception)
        }
        exception != null -> {
          LOG.warn("Error creating join link: ${exception.message}", exception)
          ApplicationManager.getApplication().invokeLater {
            Messages.showErrorDialog(project, CodeWithMeBackendBundle.message("notification.join.link.error", exception.message ?: "<error message is not available>"), PlatformSplitBundle.message("product.name"))
          }
        }
        else -> {
          // When there is no exception the link is non-null. It is copied to the clipboard before
          // onSuccess is called.
          CopyPasteManager.getInstance().setContents(TextTransferable(link!!.toString()))
          onSuccess.invoke()
        }
      }
      // Gives the handler the result type Unit whatever branch ran.
      Unit
    }
  }

  // Allocates a relay on the TURN server and serves QUIC on the TURN client's own socket. It
  // returns the relayed address as a quic URL, or null after logging if any step throws.
  private suspend fun makeHostTurnAllocation(turnConnectionLifetime: Lifetime,
                                             turnClient: TurnClient,
                                             mappedAddress: InetSocketAddress?,
                                             allowDelayTransport: Boolean): TurnAllocationInfo? {
    LOG.debug("Create Host TURN Allocation")
    return try {
      val turnAllocation = turnClient.checkAndAllocate(mappedAddress)
      val socketWrapper = turnClient.socket

      val turnRelayedAddress = turnAllocation.relayedAddress

      startQuicServer(turnConnectionLifetime, socketWrapper, TransportType.TurnRelayQuic,
                      { peerAddress -> turnClient.destroyChannel(peerAddress) }, allowDelayTransport)

      LOG.info("TURN Relayed transport address: $turnRelayedAddress")

      return TurnAllocationInfo(turnRelayedAddress.toQuicUrlString())
    }
    catch (t: Throwable) {
      LOG.error("Unable to make TURN allocation on host side due to exception: ${t.message}", t)
      null
    }
  }

  // Every accepted connection gets a transport creator and a coroutine running
  // QuicConnectionHandler. Both are tied to that connection's QUIC-thread lifetime; the server
  // itself lives for lifetime.
  private fun startQuicServer(lifetime: Lifetime,
                              datagramSocketWrapper: IDatagramSocketWrapper,
                              transportType: TransportType,
                              onConnectionLifetimeTermination: ((InetSocketAddress) -> Unit)? = null,
                              allowTransportDelay: Boolean) {
    LOG.info("Initialize a QUIC server for transport: $transportType")
    val connectionManager = CwmConnectionManagerHolder.getInstance(project).connectionManager
    val connectionIdleTimeout = ConnectionConfiguration.connectionIdleTimeout.value.toJavaDuration()
    QuicServer(lifetime, datagramSocketWrapper, connectionIdleTimeout).acceptSignal.advise(lifetime) { acceptData ->
      LOG.info("QUIC: accepted connection")

      // The id combines the prefix with the peer address, so each peer gets a distinct transport
      // id.
      val id = "QUIC:${acceptData.peer}"
      val transportCreator = TransportCreatorImpl(id, transportType) { transportLifetime, streamTransportLifetime ->
        val streamTransport = acceptData.streamTransport

        // The stream transport lifetime ends together with the QUIC connection.
        acceptData.lifetimeOnQuicThread.lifetime.onTermination { streamTransportLifetime.terminate() }

        TransportWrapperImpl(
          transportLifetime,
          streamTransportLifetime,
          id,
          TlsData(true,
                  ServerTrustManager(false) { sessionId -> connectionManager.isSessionAccepted(sessionId) },
                  {
                    connectionManager.hostCertificate.value
                  }),
          true,
          streamTransport)
      }

      val connectionLifetime = acceptData.lifetimeOnQuicThread
      // Runs the optional per-peer cleanup, such as destroying a TURN channel, when the connection
      // ends.
      connectionLifetime.onTermination { onConnectionLifetimeTermination?.invoke(acceptData.peer) }
      // The handler runs on the IO dispatcher and is cancelled with the connection lifetime.
      connectionLifetime.launch(Dispatchers.IO) {
        QuicConnectionHandler(transportType, acceptData, allowTransportDelay, connectionManager, lifetime, transportCreator, connectionLifetime)(this)
      }
    }
  }

  /**
   * Re-creates the lobby session with the new host address (and a new TURN allocation when TURN relay is enabled)
   * and restarts the client connections listener for it.
   */
  internal suspend fun onAddressChanged(
    addressLifetime: Lifetime,
    address: InetSocketAddress,
    connectionsLifetime: LifetimeDefinition,
    sessionConfig: CodeWithMeSessionConnectionConfig,
    sessionResponse: CreateSessionResponse,
    sessionData: SessionData,
    lobbyClient: LobbyServerClient,
    turnClient: TurnClient?,
    serverInfo: ServerInfoResponse,
    hostCertificate: SelfSignedCertificate.SelfSignedCertificateData,
    datagramSocketWrapper: DatagramSocketWrapper?,
  ) {
    // A new TURN allocation is made for the new mapped address under addressLifetime. If it fails,
    // null is returned and the old allocation info is reused below.
    val updatedTurnAllocationInfo = if (sessionConfig.turnRelayEnabled && turnClient != null) {
      LOG.debug("Update TURN allocation after host address change.")
      val turnAllocation = makeHostTurnAllocation(
        turnConnectionLifetime = addressLifetime,
        turnClient,
        mappedAddress = address,
        allowDelayTransport = sessionConfig.enabledTransportsCount > 1
      )
      turnAllocation ?: run {
        LOG.error("TURN Allocation is failed. Check allocation response.")
        null
      }
    } else {
      null
    }

    // The new address always replaces the peer-to-peer endpoint, even when peer-to-peer is off.
    val updatedPeer2PeerQuicEndpoint = address.toQuicUrlString()

    // The lobby session is updated only while addressLifetime is alive and TURN relay is enabled.
    // Otherwise the method ends after the allocation step.
    if (!addressLifetime.isNotAlive && sessionConfig.turnRelayEnabled) {
      LOG.debug("Start updating the existing session '${sessionResponse.sessionId}' with new data.")
      val sessionManager = CwmSessionManager.getInstance(project) as RdServerLobbySessionManager

      // Passing the existing id and update token makes createSession update the current lobby
      // session instead of creating a new one.
      val updatedSessionData = sessionData.copy(
        existingSessionId = sessionResponse.sessionId,
        existingSessionUpdateToken = sessionResponse.sessionUpdateToken,
        hostPeer2PeerQuicEndpoint = updatedPeer2PeerQuicEndpoint,
        turnAllocationInfo = updatedTurnAllocationInfo ?: sessionData.turnAllocationInfo,
      )

      val sessionCreationResult = sessionManager.createSession(lobbyClient, serverInfo, updatedSessionData, hostCertificate)

      LOG.debug("Restart a client connections listener on a host side.")
      // Stop the current client connections listener before listening for the updated session
      if (connectionsLifetime.isAlive) connectionsLifetime.terminate()
      // The new listener is tied to addressLifetime and uses the update token from the latest
      // response.
      sessionManager.listenForConnectedClients(
        lobbyClient,
        addressLifetime,
        sessionCreationResult.sessionResponse.listenForClientConnectionEndpoint,
        datagramSocketWrapper,
        turnClient,
        sessionCreationResult.sessionResponse.sessionUpdateToken,
        hostCertificate
      )

      LOG.info("Existing session '${updatedSessionData.existingSessionId}' is updated after host external " +
               "address change.")
    }
  }

  // Probes the external address every delay, 10 seconds by default, using its own datagram socket
  // and STUN servers. The mismatch counter starts at 0. SequentialLifetimes hands each address
  // change its own lifetime under lifetime.
  private fun startHostConnectionHealthChecker(
    lifetime: Lifetime,
    serverInfo: ServerInfoResponse,
    delay: Duration = 10.seconds,
    onAddressChanged: suspend (addressLifetime: Lifetime, InetSocketAddress) -> Unit = { _: Lifetime, _: InetSocketAddress -> /*no ops*/ },
  ) {
    LOG.info("Start a thread to check host external address")
    val simpleStunServers = CwmStunUtil.filterSimpleStunServers(serverInfo.stunServers)
    val externalAddressMismatchCount = AtomicInteger(0)
    val datagramSocketWrapper = DatagramSocketWrapper(lifetime)
    val addressLifetime = SequentialLifetimes(lifetime)

    lifetime.launchBackground {
      HostConnectionHealthChecker(lifetime, delay, this@RdServerJoinLinkManager, simpleStunServers,
                                  datagramSocketWrapper, externalAddressMismatchCount,
                                  onAddressChanged, addressLifetime)(this)
    }
  }

  // The checks are ANDed with early exit: the IDE registry key, the OS key, the lobby's enabled
  // features, then the extra predicates. The log stops at the first false. For example, IDE key
  // true and OS key false records two lines and returns false without checking the server
  // features. All predicates are logged as one info entry.
  private fun ServerInfoResponse.getSettingWithPolicies(
    feature: CodeWithMeFeature,
    ideRegistryKey: String,
    osRegistryKey: String,
    vararg additionalPredicates: () -> Pair<Boolean, String>
  ): Boolean {
    val log = StringBuilder()
    log.append("Processing setting ${feature.name}:\n")
    val predicates: List<() -> Pair<Boolean, String>> = listOf({
                                                                 Registry.`is`(ideRegistryKey).let {
                                                                   it to "ide registry key $ideRegistryKey = $it"
                                                                 }
                                                               },
                                                               {
                                                                 CwmFeatureRegistryUtil.getOsRegistryValue(osRegistryKey).let {
                                                                   it to "os registry key $osRegistryKey = $it"
                                                                 }
                                                               },
                                                               {
                                                                 enabledFeatures.contains(feature).let {
                                                                   it to "serverInfo.enabledFeatures.contains(CodeWithMeFeature.${feature.name}) = $it"
                                                                 }
                                                               },
                                                               *additionalPredicates)

    var result = true
    for (predicate in predicates) {
      val (predicateResult, predicateLog) = predicate()
      result = result && predicateResult
      log.append(predicateLog).append('\n')

      if (!result) {
        break
      }
    }

    log.append("Result value for ${feature.name}: ").append(result)
    LOG.info(log.toString())
    return result
  }

  private fun createTurnClient(turnClientLifetime: Lifetime, turnServerUrl: String, turnServerUsername: String, turnServerPassword: String): TurnClient {
    // A TURN URL that cannot be parsed fails with IllegalStateException. getJoinLink's TURN block
    // catches it and logs it.
    val turnServerUri = StunTurnUrl.tryParse(turnServerUrl) ?: error("Unable to parse TURN server URI from value: '$turnServerUrl'")

    // InetAddress.getByName resolves the host name, which may mean a blocking DNS lookup.
    val turnServerAddress = InetSocketAddress(InetAddress.getByName(turnServerUri.host), turnServerUri.portNotNull)

    LOG.info("TURN Server address: ${turnServerAddress.printToString()}")
    return TurnClient(
      turnClientLifetime,
      turnServerAddress,
      turnServerUsername,
      turnServerPassword)
  }

  private fun InetSocketAddress.toQuicUrlString(): String {
    return "quic://$hostString:${port}"
  }
}
