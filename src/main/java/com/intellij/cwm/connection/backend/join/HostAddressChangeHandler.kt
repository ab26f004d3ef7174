/*
 * Adapts a fixed set of session objects into a suspend function of (Lifetime, InetSocketAddress),
 * so a caller holding only an address lifetime and a new address can trigger
 * manager.onAddressChanged with the full session context. The TURN client and the peer-to-peer
 * socket wrapper are read from AtomicReferences on each call, and the host certificate is resolved
 * lazily, so every invocation passes current values rather than those seen at construction.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.cwm.connection.lobby.LobbyServerClient
import com.intellij.cwm.connection.lobby.LobbyServerSession
import com.intellij.platform.split.connection.impl.SelfSignedCertificate
import com.intellij.platform.split.connection.network.DatagramSocketWrapper
import com.intellij.platform.split.connection.network.turn.TurnClient
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicReference

internal class HostAddressChangeHandler(
    private val manager: RdServerJoinLinkManager,
    private val connectionsLifetime: LifetimeDefinition,
    private val sessionConfig: CodeWithMeSessionConnectionConfig,
    private val lobbyServerSession: LobbyServerSession,
    private val sessionData: SessionData,
    private val lobbyClient: LobbyServerClient,
    private val turnClient: AtomicReference<TurnClient?>,
    private val serverInfo: ServerInfoResponse,
    private val hostCertificate: Lazy<SelfSignedCertificate.SelfSignedCertificateData>,
    private val hostPeer2PeerDatagramSocketWrapper: AtomicReference<DatagramSocketWrapper?>,
) : suspend (Lifetime, InetSocketAddress) -> Unit {

    override suspend fun invoke(addressLifetime: Lifetime, address: InetSocketAddress) {
        // Both AtomicReference reads may yield null and are forwarded as-is; hostCertificate.value
        // computes the certificate on the first invocation and reuses it afterwards.
        manager.onAddressChanged(
            addressLifetime,
            address,
            connectionsLifetime,
            sessionConfig,
            lobbyServerSession.sessionResponse,
            sessionData,
            lobbyClient,
            turnClient.get(),
            serverInfo,
            hostCertificate.value,
            hostPeer2PeerDatagramSocketWrapper.get(),
        )
    }
}
