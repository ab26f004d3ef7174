/*
 * Project-scoped connection manager that decides whether incoming guest client groups are admitted
 * and can disconnect guests. askForConfirmationIfNeeded runs asynchronously: clients that are not
 * auto-accepted, or that arrive at the concurrent guest limit, go through getConfirmationFuture,
 * which declines outright on a remote dev host and otherwise shows an access notification.
 * Sessions are admitted only if their id matches the current join link. disconnectClient fires the
 * termination signal that BackendConnectionStatusSynchronizer forwards to the guest, then drops
 * the wire.
 */
package com.intellij.cwm.connection.backend

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.connection.backend.join.RdServerJoinLinkManager
import com.intellij.cwm.connection.lobby.LobbySessionTokenHandler
import com.intellij.cwm.connection.lobby.asUserInfo
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.cwm.plugin.common.ui.AccessNotification
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.idea.AppMode
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.protocol.ICodeWithMeWire
import com.intellij.platform.split.connection.protocol.IPasswordAuthHandler
import com.intellij.platform.split.connection.protocol.wire.SecureWireOverStreamTransport
import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.connection.ClientAcceptState
import com.jetbrains.rdserver.startup.RdServerConnectionManager
import com.jetbrains.rdserver.startup.SecureClientData
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await

class CwmConnectionManagerImpl(val project: Project, val lifetime: Lifetime) :
  RdServerConnectionManager(lifetime, SelfSignedCertificate.cwmSessionCertificateData, true) {

  companion object {
    private val logger: Logger = Logger.getInstance(CwmConnectionManagerImpl::class.java)
  }

  init {
    // Registers the project with the base class; disconnectAllClients iterates this collection.
    projects.add(project)
  }

  override fun createPasswordHandler(): IPasswordAuthHandler? {
    return null
  }

  /**
   * Guests handled here are never treated as controllers.
   */
  override fun isController(clientData: SecureClientData): Boolean {
    return false
  }

  override fun askForConfirmationIfNeeded(id: String,
                                          clientData: SecureClientData,
                                          wire: ICodeWithMeWire,
                                          futureToComplete: CompletableFuture<ClientAcceptState>) {
    // Each branch below completes futureToComplete exactly once.
    lifetime.launchBackground {
      if (logger.isDebugEnabled) {
        logger.debug("Asking for confirmation for client group $id", null)
      }
      // The guest limit is checked first, so at the limit even a client eligible for auto-accept
      // is sent to confirmation.
      if (CwmSessionManager.getInstance(project).isAtConcurrentGuestLimit(project) || !shouldAutoAccept(clientData)) {
        val result = getConfirmationFuture(id, clientData, wire).await()
        // The limit is checked again after awaiting. At the limit, a decline becomes GuestLimit,
        // while an accept still passes through as Accepted.
        if (CwmSessionManager.getInstance(project).isAtConcurrentGuestLimit(project) && result == ClientAcceptState.Declined) {
          if (logger.isDebugEnabled) {
            logger.debug("Group $id was decided with ${ClientAcceptState.GuestLimit}", null)
          }
          futureToComplete.complete(ClientAcceptState.GuestLimit)
        }
        else {
          if (logger.isDebugEnabled) {
            logger.debug("Group $id was decided with $result", null)
          }
          futureToComplete.complete(result)
        }
      }
      else {
        logger.info("Auto accepting client group $id for ${clientData.userName}")
        futureToComplete.complete(ClientAcceptState.Accepted)
      }
    }
  }

  /**
   * Returns true or throws IllegalStateException; a null id, a null joinLinkData, or a different
   * session id all throw.
   */
  override fun isSessionAccepted(sessionId: String?): Boolean {
    if (sessionId == null) {
      error("Could not get session id from provided certificate")
    }
    else {
      val backendJoinLinkManager = BackendJoinLinkManager.getInstance(project)
      if (backendJoinLinkManager.joinLinkData?.sessionId != sessionId) {
        error("SessionId $sessionId is unknown on this host")
      }
    }

    return true
  }

  /**
   * Intentionally does nothing, so existing connections with the same ClientId stay open.
   */
  override fun terminateObsoleteConnections(clientId: ClientId) {
    if (logger.isDebugEnabled) {
      logger.debug("Do not terminate obsolete connections for Code With Me. Skip.", null)
    }
  }

  /**
   * Yields a handler only when the join link data is a JoinLinkDataImpl with a lobby session
   * carrying an owner token; otherwise null.
   */
  override fun createSessionTokenHandler(): SessionTokenHandler? {
    return (BackendJoinLinkManager.getInstance(project).joinLinkData as? RdServerJoinLinkManager.JoinLinkDataImpl)?.let {
      it.lobbyServerSession?.sessionResponse?.sessionOwnerToken?.let { token ->
        LobbySessionTokenHandler(it.sessionId, token.value.toByteArray())
      }
    }
  }

  /**
   * A null reason skips the termination signal, but the wire is still terminated and the client is
   * forgotten for auto-accept.
   */
  fun disconnectClient(clientId: ClientId, disconnectReason: GuestTerminationReasonsData?) {
    disconnectReason?.let {
      ClientId.withClientId(clientId) {
        CwmConnectionStatusService.getInstance().terminateClient.fire(disconnectReason)
      }
    }
    wireStorage.terminateWireIfExists(clientId)
    autoAcceptedClients.remove(clientId)
  }

  fun disconnectAllClients(disconnectReason: GuestTerminationReasonsData?) {
    // Covers guest sessions in every registered project; afterwards the auto-accept set and
    // pinHolder are emptied even for clients without a session.
    projects.forEach { project ->
      ClientSessionsUtil.sessions(project, ClientKind.GUEST).forEach { session ->
        disconnectClient(session.clientId, disconnectReason)
      }
    }
    autoAcceptedClients.clear()
    pinHolder.clear()
  }

  private fun getConfirmationFuture(id: String, data: SecureClientData, wire: ICodeWithMeWire): CompletableFuture<ClientAcceptState> {
    // If dispatcher is running as a backend in an unattended mode we can't ask user for approval
    if (AppMode.isRemoteDevHost()) {
      // With no user to approve, the connection is Declined; combined with the check in
      // askForConfirmationIfNeeded, a decline at the guest limit is reported as GuestLimit.
      return CompletableFuture.completedFuture(ClientAcceptState.Declined).also {
        logger.info("Host in unattended mode, auto-accept check for connection group $id: $it")
      }
    }

    // The pin string derived from the client fingerprint is shown in the notification.
    val name = getPinString(data.clientFingerprint)
    // User info is available only for a SecureWireOverStreamTransport using a
    // LobbySessionTokenHandler; otherwise it is null.
    val userInfo = (wire as? SecureWireOverStreamTransport)?.sessionTokenHandler?.let {
      (it as? LobbySessionTokenHandler)?.remoteToken?.asUserInfo()
    }

    // Null when no transport is stored for this client.
    val clientConnectionLifetime = wireStorage.getTransportOrNull(data.clientId)?.transportConnectionLifetime

    // The notification's boolean answer is mapped to Accepted or Declined.
    return AccessNotification.showNewAccessNotification(project,
                                                        Lifetime.Eternal,
                                                        data.userName,
                                                        data.clientId,
                                                        name,
                                                        clientConnectionLifetime,
                                                        userInfo)
      .thenApply { if (it) ClientAcceptState.Accepted else ClientAcceptState.Declined }
  }
}
