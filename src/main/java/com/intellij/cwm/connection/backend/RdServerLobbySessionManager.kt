/*
 * Declares the lobby-server steps a host session manager performs beyond CwmSessionManager:
 * creating a session from server info, session data and the host certificate, registering it by id
 * and update token, and listening for connecting guests.
 */
package com.intellij.cwm.connection.backend

import com.intellij.cwm.connection.backend.join.SessionData
import com.intellij.cwm.connection.lobby.LobbyServerClient
import com.intellij.cwm.connection.lobby.LobbyServerSession
import com.intellij.cwm.plugin.join.CwmSessionManager
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.network.IDatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.TurnClient
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.URI

internal interface RdServerLobbySessionManager : CwmSessionManager {
    fun createSession(
        lobbyClient: LobbyServerClient,
        serverInfo: ServerInfoResponse,
        sessionData: SessionData,
        hostCertificate: SelfSignedCertificate.SelfSignedCertificateData
    ): LobbyServerSession

    /**
     * Returns a LifetimeDefinition, so the caller owns the registration and can terminate it; the
     * heartbeat interval may be null.
     */
    fun registerSession(
        lobbyClient: LobbyServerClient,
        sessionId: String,
        sessionUpdateToken: String,
        heartbeatIntervalMs: Int?,
        onPremiseLobby: Boolean
    ): LifetimeDefinition

    /**
     * The peer-to-peer socket, TURN client and update token are nullable, so implementations must
     * handle each being absent.
     */
    fun listenForConnectedClients(
        lobbyClient: LobbyServerClient,
        lifetime: Lifetime,
        listenForClientConnectionEndpoint: URI,
        hostPeer2PeerDatagramSocketWrapper: IDatagramSocketWrapper?,
        turnClient: TurnClient?,
        sessionUpdateToken: String?,
        hostCertificate: SelfSignedCertificate.SelfSignedCertificateData
    )
}
