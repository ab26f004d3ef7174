/*
 * Carries what the host publishes to the lobby for a session; the existing id and update token are
 * null when creating a session and set when updating it.
 */
package com.intellij.cwm.connection.backend.join

import com.jetbrains.codeWithMe.lobby.TurnAllocationInfo

data class SessionData(val existingSessionId: String?,
                       val existingSessionUpdateToken: String?,
                       val directTcpLocalPort: Int?,
                       val hostPeer2PeerQuicEndpoint: String?,
                       val turnAllocationInfo: TurnAllocationInfo?,
                       val relayEnabled: Boolean,
                       val jitsiTelephonyEnabled: Boolean,
                       val forceRegion: String?)
