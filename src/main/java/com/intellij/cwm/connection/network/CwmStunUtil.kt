package com.intellij.cwm.connection.network

import com.intellij.platform.split.connection.network.quic.StunTurnUrl
import com.jetbrains.codeWithMe.lobby.StunTurnServer

/**
 * Servers whose URI does not parse are dropped from both lists. A STUN server with either a
 * username or a password set is left out of the simple list.
 */
object CwmStunUtil {
  /** The STUN servers that need no credentials. */
  fun filterSimpleStunServers(servers: List<StunTurnServer>): List<StunTurnUrl> =
    servers.filter { it.username == null && it.password == null }.mapNotNull { StunTurnUrl.tryParse(it.uri) }.filter { it.scheme == "stun" }

  /** The TURN servers (turn: or turns:). */
  fun filterTurnServers(servers: List<StunTurnServer>): List<StunTurnServer> =
    servers.filter { StunTurnUrl.tryParse(it.uri)?.scheme in setOf("turn", "turns") }
}
