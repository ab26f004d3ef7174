/*
 * Creates Code With Me sessions on a lobby server, keeps them alive and admits guests.
 * createSession sends the host's session data and certificate fingerprint to the lobby. It stores
 * the guest limit from the answer and returns a LobbyServerSession that can reach the session's
 * own API. registerSession then runs a heartbeat loop under a lifetime nested in the service's,
 * and publishes the session status to CwmConnectionStatusService. listenForConnectedClients keeps
 * a WebSocket open to the lobby until the caller's lifetime ends. isAtConcurrentGuestLimit relies
 * on the limit stored by the most recent createSession.
 */
package com.intellij.cwm.connection.backend

import com.intellij.cwm.connection.backend.join.SessionData
import com.intellij.cwm.connection.lobby.LobbyServerClient
import com.intellij.cwm.connection.lobby.LobbyServerSession
import com.intellij.cwm.connection.lobby.LobbyServerSessionClientImpl
import com.intellij.cwm.connection.lobby.PublicHostLobbyServerClientConfiguration
import com.intellij.cwm.connection.lobby.PublicLobbyServerSessionClientConfiguration
import com.intellij.cwm.connection.lobby.SESSION_UPDATE_TOKEN_HEADER
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.TurnClient
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.codeWithMe.model.SessionStatus
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.net.DatagramPacket
import java.net.InetSocketAddress
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.util.concurrent.CompletionStage
import kotlin.coroutines.cancellation.CancellationException

/**
 * The project's sessions on the lobby: creating them, keeping them registered with heartbeats (whose answers give the
 * session's status), and opening the way for guests that connect peer-to-peer or through TURN.
 */
internal class RdServerLobbySessionManagerImpl(@Suppress("unused") private val project: Project) : LifetimedService(), RdServerLobbySessionManager {
  /**
   * Stays null until a createSession answer sets it, and null means no limit. It is volatile so
   * that a check on another thread sees the latest value.
   */
  @Volatile
  private var maxConcurrentGuests: Int? = null

  override fun isAtConcurrentGuestLimit(project: Project): Boolean {
    // With no known limit, the project is never at its limit.
    val limit = maxConcurrentGuests ?: return false
    // For example, a limit of 2 with 2 guest sessions open gives true.
    return ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).size >= limit
  }

  override fun createSession(lobbyClient: LobbyServerClient, serverInfo: ServerInfoResponse, sessionData: SessionData,
                             hostCertificate: SelfSignedCertificate.SelfSignedCertificateData): LobbyServerSession {
    val response = lobbyClient.createSession(CreateSessionRequest(
      hostCertificate.fingerprint, sessionData.existingSessionId, sessionData.existingSessionUpdateToken, sessionData.directTcpLocalPort,
      sessionData.hostPeer2PeerQuicEndpoint, sessionData.turnAllocationInfo, sessionData.relayEnabled, sessionData.jitsiTelephonyEnabled,
      sessionData.forceRegion))
    // Each new session replaces the limit of the one before.
    maxConcurrentGuests = response.maxConcurrentGuests
    val configuration = lobbyClient.configuration
    // An EnterpriseLobbyServerClientConfiguration builds the session configuration from the
    // answer. Any other configuration gets the public one, whose base URL is the API base plus the
    // session id. That path needs the answer to carry a session update token, and a null token
    // throws NullPointerException.
    val sessionConfiguration = (configuration as? EnterpriseLobbyServerClientConfiguration)?.getSessionClientConfiguration(response)
                               ?: PublicLobbyServerSessionClientConfiguration(lobbyClient.apiBaseUrl, response.sessionId, response.sessionUpdateToken!!)
    // Comparing with `== false` means a configuration that is neither enterprise nor public counts
    // as not on-premise. A public configuration marked as the default server also counts as not
    // on-premise.
    val onPremise = configuration is EnterpriseLobbyServerClientConfiguration || (configuration as? PublicHostLobbyServerClientConfiguration)?.isDefaultServer == false
    return LobbyServerSession(response, LobbyServerSessionClientImpl(sessionConfiguration), onPremise)
  }

  override fun registerSession(lobbyClient: LobbyServerClient, sessionId: String, sessionUpdateToken: String, heartbeatIntervalMs: Int?,
                               onPremiseLobby: Boolean): LifetimeDefinition {
    // Nesting the registration in the service lifetime means disposing of the service also stops
    // the heartbeats.
    val registration = serviceLifetime.createNested()
    val status = CwmConnectionStatusService.getInstance()
    LOG.info("Registering session $sessionId on the ${if (onPremiseLobby) "on-premise" else "public"} lobby")
    // This handler is registered before the loop starts, so however the registration ends, the
    // status becomes Ended and the remaining free time is cleared.
    registration.onTermination {
      status.sessionStatus.set(SessionStatus.Ended)
      status.freeSessionRemainingTimeMs.set(null)
    }
    registration.launchBackground {
      // The interval starts at the caller's value, or 30 s without one. Each answer can replace
      // it, and an answer without nextHeartbeatIntervalMs keeps the previous interval.
      var interval = heartbeatIntervalMs ?: DEFAULT_HEARTBEAT_INTERVAL_MS
      while (isActive) {
        try {
          val answer = lobbyClient.heartbeat(sessionId, sessionUpdateToken)
          // The status turns Active only after a successful heartbeat.
          status.sessionStatus.set(SessionStatus.Active)
          status.freeSessionRemainingTimeMs.set(answer.freeSessionRemainingTimeMs)
          interval = answer.nextHeartbeatIntervalMs ?: interval
        }
        catch (e: CancellationException) {
          // CancellationException is itself an Exception. Rethrowing it here keeps the catch below
          // from swallowing it, so the loop ends when the registration terminates.
          throw e
        }
        catch (e: Exception) {
          // A failed heartbeat leaves the status as it was, and the loop retries after the same
          // interval.
          LOG.warn("Heartbeat of session $sessionId failed", e)
        }
        delay(interval.toLong())
      }
    }
    return registration
  }

  /**
   * The lobby tells of each guest about to connect by its address ("host:port"): the P2P socket sends it a datagram
   * so the NAT lets its packets in, and the TURN server is told to relay its packets.
   */
  override fun listenForConnectedClients(lobbyClient: LobbyServerClient, lifetime: Lifetime, listenForClientConnectionEndpoint: URI,
                                         hostPeer2PeerDatagramSocketWrapper: IDatagramSocketWrapper?, turnClient: TurnClient?,
                                         sessionUpdateToken: String?, hostCertificate: SelfSignedCertificate.SelfSignedCertificateData) {
    val listener = object : WebSocket.Listener {
      override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
        val peer = data.toString().trim().let { InetSocketAddress(it.substringBeforeLast(':'), it.substringAfterLast(':').toInt()) }
        LOG.info("Guest connecting from $peer")
        // This step is skipped when there is no P2P socket, and the TURN step is skipped when
        // there is no TURN client.
        hostPeer2PeerDatagramSocketWrapper?.socket?.send(DatagramPacket(ByteArray(0), 0, peer))
        turnClient?.createPermission(peer)
        // The WebSocket delivers another message only after request, so without this call it would
        // stop after the first guest.
        webSocket.request(1)
        // Returning null lets the WebSocket release the received text at once.
        return null
      }
    }
    // A new HttpClient is built for each call.
    val builder = HttpClient.newHttpClient().newWebSocketBuilder().header("X-Host-Fingerprint", hostCertificate.fingerprint)
    // No headers are added when the configuration has none.
    lobbyClient.configuration.authorizationHeaders.orEmpty().forEach(builder::header)
    sessionUpdateToken?.let { builder.header(SESSION_UPDATE_TOKEN_HEADER, it) }
    val webSocket = builder.buildAsync(listenForClientConnectionEndpoint, listener)
    // The abort runs only once the connection future has completed.
    lifetime.onTermination { webSocket.thenAccept { it.abort() } }
  }

  companion object {
    private val LOG = Logger.getInstance(RdServerLobbySessionManagerImpl::class.java)
    private const val DEFAULT_HEARTBEAT_INTERVAL_MS = 30_000
  }
}
