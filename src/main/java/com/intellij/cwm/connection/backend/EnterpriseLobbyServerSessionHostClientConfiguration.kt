/*
 * Per-session enterprise lobby configuration that carries the update token and sends requests
 * under the session's own path.
 */
package com.intellij.cwm.connection.backend

import com.intellij.cwm.connection.lobby.LobbyServerSessionClientConfigurations
import com.intellij.cwm.plugin.options.EnterpriseServiceEndpoint
import kotlinx.coroutines.CoroutineScope

internal class EnterpriseLobbyServerSessionHostClientConfiguration(
  coroutineScope: CoroutineScope,
  serviceEndpoint: EnterpriseServiceEndpoint,
  sessionId: String,
  override val sessionUpdateToken: String,
  val hostFingerprint: String,
) : EnterpriseHostLobbyServerClientConfiguration(coroutineScope, serviceEndpoint), LobbyServerSessionClientConfigurations {
  /**
   * Trailing slashes are trimmed first, so a server URL of example/ or example// with session s1
   * both become example/s1.
   */
  override val apiBaseUrl: String = serviceEndpoint.serverUrl.trimEnd('/') + "/" + sessionId
}
