/*
 * Host-level lobby configuration for the enterprise server. It targets the server's root URL and,
 * once the lobby answers a create-session request, builds the per-session configuration that
 * reuses its scope, endpoint and fingerprint.
 */
package com.intellij.cwm.connection.backend

import com.intellij.cwm.connection.lobby.LobbyServerSessionClientConfigurations
import com.intellij.cwm.plugin.options.EnterpriseServiceEndpoint
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import kotlinx.coroutines.CoroutineScope

internal class EnterpriseLobbyServerClientConfiguration(
  coroutineScope: CoroutineScope,
  serviceEndpoint: EnterpriseServiceEndpoint,
  val hostFingerprint: String,
) : EnterpriseHostLobbyServerClientConfiguration(coroutineScope, serviceEndpoint) {
  override // Not used for this type of requests
  val sessionUpdateToken: String
    get() = throw UnsupportedOperationException()

  override val apiBaseUrl: String
    get() = serviceEndpoint.serverUrl

  fun getSessionClientConfiguration(createSessionResponse: CreateSessionResponse): LobbyServerSessionClientConfigurations =
    EnterpriseLobbyServerSessionHostClientConfiguration(
      coroutineScope,
      serviceEndpoint,
      createSessionResponse.sessionId,
      createSessionResponse.sessionUpdateToken!!,
      hostFingerprint
    )
}
