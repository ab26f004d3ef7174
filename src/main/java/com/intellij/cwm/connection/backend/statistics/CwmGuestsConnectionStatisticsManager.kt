/*
 * Tracks one guest's project session from connect to disconnect and sends lifecycle statistics to
 * two sinks: the FUS lifecycle collector and the Lobby session client. onGuestConnected stores the
 * wire, transport info, session id and Lobby client in fields, counts the guest, then sends both
 * connected reports on an IO coroutine. onGuestDisconnected reads those fields, so it relies on
 * onGuestConnected having run first for the same session. Every report catches its own exceptions
 * and logs them as warnings, and Lobby calls go through withExponentialRetry.
 */
package com.intellij.cwm.connection.backend.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.connection.backend.CwmConnectionManagerHolder
import com.intellij.cwm.connection.backend.join.RdServerJoinLinkManager
import com.intellij.cwm.connection.lobby.LobbyServerSessionClient
import com.intellij.cwm.connection.lobby.getUserMoniker
import com.intellij.cwm.plugin.following.FollowMeManager
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.withExponentialRetry
import com.intellij.cwm.plugin.permissions.CwmSharedPermissionManager
import com.intellij.cwm.plugin.permissions.toStatisticsData
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.idea.AppMode
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.protocol.ConnectionState
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.intellij.platform.split.connection.protocol.wire.SecureWireOverStreamTransport
import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.SessionToken
import com.jetbrains.codeWithMe.model.RdUserModel
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.startup.RdServerConnectionManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reports connection and disconnection of Code With Me guests to FUS and to the Lobby server.
 *
 * For the Lobby server, the remote session token of the guest's wire (if the wire is a
 * [SecureWireOverStreamTransport]) provides the user moniker and subject, and the transport info
 * provides the transport type and the client's anonymized install ID.
 */
internal class CwmGuestsConnectionStatisticsManager(
  private val projectSession: ClientProjectSession,
  private val coroutineScope: CoroutineScope,
) : LifetimedService() {
  /**
   * Set by onGuestConnected; onGuestDisconnected dereferences it with !!, so a disconnect without
   * a prior connect throws before anything is reported.
   */
  private var wire: ICodeWithMeWire? = null
  /**
   * Read by the FUS connected report and the Lobby disconnected report. If the wire carried no
   * transport info, the Lobby report logs an error and returns, and the FUS report's !! throws and
   * is logged as a warning.
   */
  var lastTransportInfo: TransportInfo? = null
  /**
   * Copied from the join-link manager at connect time and passed into the disconnect FUS report;
   * if it is null, onGuestDisconnected logs and returns without sending either disconnect report.
   */
  private var sessionId: String? = null
  /**
   * Stays null unless the join link data is an RdServerJoinLinkManager.JoinLinkDataImpl with a
   * Lobby server session; while null, both Lobby reports return early.
   */
  private var sessionClient: LobbyServerSessionClient? = null

  /**
   * The construction-time value is only a fallback; onGuestConnected overwrites it.
   */
  private var guestConnectedTimestamp: Long = System.currentTimeMillis()

  fun onGuestConnected() {
    val connectionManager = CwmConnectionManagerHolder.getInstance(projectSession.project).connectionManager
    val wireDesc = connectionManager.wireStorage.getWire(projectSession.clientId)
    sessionId = BackendJoinLinkManager.getInstance(projectSession.project).currentSessionId
    wire = wireDesc.wireInfo.wire
    lastTransportInfo = wire?.transportInfo

    val joinLinkManager = BackendJoinLinkManager.getInstance(projectSession.project)
    // The safe cast turns any other join link data type into a null client rather than an
    // exception.
    sessionClient = (joinLinkManager.joinLinkData as? RdServerJoinLinkManager.JoinLinkDataImpl)?.lobbyServerSession?.sessionClient

    if (sessionClient == null) {
      // Runs from sources and integration tests stay silent; elsewhere the missing client is
      // logged as an error, but connecting continues and only the Lobby reports are skipped later.
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
        logger.error("Failed to get Lobby server session client")
      }
    }

    // Taken when the guest connects, before any report: the duration counts from here, and the
    // guest is counted before a disconnect can uncount it.
    guestConnectedTimestamp = System.currentTimeMillis()
    projectSession.project.service<CwmSessionStatisticsManager>().guestConnected()

    // FUS is reported before Lobby, in sequence. Since each catches its own exceptions, a FUS
    // failure does not prevent the Lobby report. The coroutine runs in this service's scope,
    // unlike the disconnect reports.
    coroutineScope.launch(Dispatchers.IO) {
      reportGuestConnectedFus()
      reportGuestConnectedLobby(connectionManager)
    }
  }

  fun onGuestDisconnected() {
    val connectionManager = CwmConnectionManagerHolder.getInstance(projectSession.project).connectionManager
    // Only a FAULTED state yields "Connection Failed"; every other state is reported as "Manual
    // disconnect".
    val connectionFailed = wire!!.connectionState.value is ConnectionState.FAULTED

    val disconnectReason = if (connectionFailed) "Connection Failed" else "Manual disconnect"
    // Measured from the timestamp taken when the guest connected.
    val clientConnectionTimeMs = System.currentTimeMillis() - guestConnectedTimestamp
    // Read here, before the background block calls guestDisconnected, so the FUS event gets the
    // count as it was before that call.
    val currentGuestsCount = projectSession.project.service<CwmSessionStatisticsManager>().currentGuestsCount
    // Supplies the user id from which the FUS disconnect event builds its ClientId.
    val userModel = FollowMeManager.getInstance(projectSession.project).getUser(projectSession.clientId)
    val sessionId = this.sessionId
    if (sessionId == null) {
      logger.error("sessionId is null upon disconnection of Code With Me guest. Impossibru")
      return
    }

    // All values are captured before launching, so the background reports do not read this
    // session's state after it may have changed.
    // Launched on the eternal lifetime: this session's scope is cancelled right after this call.
    Lifetime.Eternal.launchBackground {
      reportGuestDisconnectedLobby(connectionManager, clientConnectionTimeMs, disconnectReason)
      reportGuestDisconnectedFus(clientConnectionTimeMs, currentGuestsCount, userModel, sessionId)

        // Runs after both reports whether or not they succeeded, because each report swallows its
        // own exceptions.
        projectSession.project.service<CwmSessionStatisticsManager>().guestDisconnected()
    }
  }

  private suspend fun reportGuestDisconnectedLobby(connectionManager: RdServerConnectionManager, clientConnectionTimeMs: Long, reason: String) {
    try {
      val transportInfo = lastTransportInfo
      if (transportInfo == null) {
        logger.error("transportInfo is null when user disconnected")
        return
      }

      // A remote session token exists only on secure stream wires; on any other wire the moniker
      // and subject below are null and the report is still sent with them null.
      val sessionToken = (wire as? SecureWireOverStreamTransport)?.sessionTokenHandler?.remoteToken as? SessionToken

      val disconnectedClientMoniker = sessionToken?.let { getUserMoniker(it) }
      val disconnectedUserSubject = sessionToken?.subject

      // Derives the client's anonymized install id from the transport info captured at connect
      // time, not from the wire's current state.
      val clientData = connectionManager.getClientDataFromTransport(transportInfo)

      onClientDisconnectedLobby(transportInfo.transportType, clientData.clientAnonymizedInstallId, clientConnectionTimeMs, disconnectedClientMoniker, reason, disconnectedUserSubject)
    }
    catch (t: Throwable) {
      logger.warn("Failed to send Lobby client connected statistics due to exception: ${t.message}", t)
    }
  }

  private suspend fun reportGuestConnectedLobby(connectionManager: RdServerConnectionManager) {
    try {
      // Unlike the disconnect path, this re-reads the wire from storage instead of using the field
      // set in onGuestConnected.
      val wireDesc = connectionManager.wireStorage.getWire(projectSession.clientId)
      val wire = wireDesc.wireInfo.wire
      val transportInfo = wire.transportInfo

      if (transportInfo == null) {
        logger.error("transportInfo is null when user connected")
        return
      }

      val sessionToken = (wire as? SecureWireOverStreamTransport)?.sessionTokenHandler?.remoteToken as? SessionToken
      val connectedClientMoniker = sessionToken?.let { getUserMoniker(it) }
      val connectedUserSubject = sessionToken?.subject

      val clientData = connectionManager.getClientDataFromTransport(transportInfo)

      onClientConnectedLobby(transportInfo.transportType, clientData.clientAnonymizedInstallId, connectedClientMoniker, connectedUserSubject)
    }
    catch (t: Throwable) {
      logger.warn("Failed to send Lobby client connected statistics due to exception: ${t.message}", t)
    }
  }

  private fun reportGuestConnectedFus() {
    try {
      // Counts all guest sessions of the project at the time this background report runs, not only
      // this one.
      val guestsSize = ClientSessionsManager.getProjectSessions(projectSession.project, ClientKind.GUEST).size
      val sharedPermissionManager = CwmSharedPermissionManager.getInstance(projectSession.project)
      val permissionsModel = sharedPermissionManager.getClientPermissionModel(projectSession)
      // A null session id makes !! throw; the catch below turns that into a warning and no FUS
      // event is sent.
      val sessionId = BackendJoinLinkManager.getInstance(projectSession.project).currentSessionId!!

      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestConnected(sessionId, projectSession.clientId, guestsSize,
                                                                                       permissionsModel.toStatisticsData(),
                                                                                       lastTransportInfo!!.transportType,
                                                                                       AppMode.isRemoteDevHost())
    }
    catch (t: Throwable) {
      logger.warn("Failed to send FUS client connected statistics due to exception: ${t.message}", t)
    }

  }

  private fun reportGuestDisconnectedFus(clientConnectionTimeMs: Long, currentGuestsCount: Int, userModel: RdUserModel, sessionId: String) {
    try {
      // Integer division truncates: 119999 ms gives 119 s, then 1 minute, so sessions under a
      // minute report 0.
      val clientConnectionTimeMin = (clientConnectionTimeMs / 1000 / 60).toInt()
      // The ClientId is rebuilt from the user model captured before launch rather than taken from
      // projectSession.
      CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger.onCwmGuestDisconnected(sessionId, ClientId(userModel.userId.clientIdValue), currentGuestsCount, clientConnectionTimeMin)
    } catch (t: Throwable) {
      logger.warn("Failed to send FUS client connected statistics due to exception: ${t.message}", t)
    }
  }

  private suspend fun onClientConnectedLobby(
    transportType: TransportType,
    clientAnonymizedInstallId: String,
    connectedClientMoniker: String?,
    connectedUserSubject: String?
  ) {
    // Same guard as in onGuestConnected, repeated because the field is checked again at report
    // time.
    if (sessionClient == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
        logger.error("Cannot report onClientConnected lobby statistics. sessionClient is null")
      }
      return
    }

    // Any exception that escapes the retry helper is caught by reportGuestConnectedLobby and
    // logged as a warning.
    withExponentialRetry(2.0, 3) {
      sessionClient!!.clientConnected(toCodeWithMeTransport(transportType), clientAnonymizedInstallId, connectedClientMoniker, connectedUserSubject)
    }
  }

  private suspend fun onClientDisconnectedLobby(
    transportType: TransportType,
    clientAnonymizedInstallId: String,
    clientConnectionTimeMs: Long,
    disconnectedClientMoniker: String?,
    reason: String,
    disconnectedUserSubject: String?,
  ) {
    if (sessionClient == null) {
      if (!PluginManagerCore.isRunningFromSources() && !ApplicationManagerEx.isInIntegrationTest()) {
        logger.error("Cannot report onClientConnected lobby statistics. sessionClient is null")
      }
      return
    }

    // Connection time is sent in milliseconds here, while the FUS event receives whole minutes.
    withExponentialRetry(2.0, 3) {
      sessionClient!!.clientDisconnected(
        toCodeWithMeTransport(transportType),
        clientConnectionTimeMs,
        reason,
        clientAnonymizedInstallId,
        disconnectedClientMoniker,
        disconnectedUserSubject
      )
    }
  }

  companion object {
    private val logger = Logger.getInstance(CwmGuestsConnectionStatisticsManager::class.java)

    /**
     * As a when expression over the enum, it must cover every TransportType value, so adding one
     * without a mapping will not compile.
     */
    private fun toCodeWithMeTransport(transportType: TransportType): CodeWithMeTransport {
      return when (transportType) {
        TransportType.WsRelay -> CodeWithMeTransport.WsRelay
        TransportType.TurnRelayQuic -> CodeWithMeTransport.TurnRelayQuic
        TransportType.Peer2PeerQuic -> CodeWithMeTransport.Peer2PeerQuic
        TransportType.DirectTcp -> CodeWithMeTransport.DirectTcp
        TransportType.Unknown -> CodeWithMeTransport.Unknown
      }
    }
  }
}
