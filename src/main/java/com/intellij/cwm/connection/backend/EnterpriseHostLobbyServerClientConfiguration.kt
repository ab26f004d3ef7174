/*
 * Supplies lobby-server authorization headers from the enterprise endpoint's auth token flow, for
 * subclasses that add the base URL and session token. At construction the flow is turned into a
 * state flow in the given scope, blocking until its first value arrives. Each header read then
 * takes the latest value without suspending.
 */
package com.intellij.cwm.connection.backend

import com.intellij.cwm.connection.lobby.HostLobbyServerClientConfiguration
import com.intellij.cwm.plugin.options.EnterpriseAuthTokenResult
import com.intellij.cwm.plugin.options.EnterpriseServiceEndpoint
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

internal abstract class EnterpriseHostLobbyServerClientConfiguration(
  protected val coroutineScope: CoroutineScope,
  protected val serviceEndpoint: EnterpriseServiceEndpoint,
) : HostLobbyServerClientConfiguration {
  private val myAuthFlow: StateFlow<EnterpriseAuthTokenResult> = runBlockingCancellable { serviceEndpoint.authTokenFlow.stateIn(coroutineScope) }

  override val authorizationHeaders: Map<String, String>?
    get() {
      when (val authResult = myAuthFlow.value) {
        is EnterpriseAuthTokenResult.Failure -> {
          val logger = Logger.getInstance(EnterpriseHostLobbyServerClientConfiguration::class.java)
          logger.warn("failed to get token for Code With Me Enterprise (CWME): $authResult")
          // A failed token is logged and then thrown as an IllegalStateException, so callers get
          // an exception rather than null headers.
          error("Failed to get authorization token: ${authResult.message}")
        }
        is EnterpriseAuthTokenResult.Success -> {
          return authResult.token.requestHeaders
        }
      }
    }
}
