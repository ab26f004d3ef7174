/*
 * Adapts a platform provisioner ServiceEndpoint to the plugin's EnterpriseServiceEndpoint
 * interface by delegating to it. The server URL is read from the wrapped endpoint on each access.
 * The token flow is remapped result by result. Failure reports go the other way: the plugin token
 * is converted back to the provisioner type before it is forwarded.
 */
package com.intellij.cwm.plugin.provisioner

import com.intellij.cwm.plugin.options.EnterpriseAuthToken
import com.intellij.cwm.plugin.options.EnterpriseAuthTokenResult
import com.intellij.cwm.plugin.options.EnterpriseServiceEndpoint
import com.intellij.platform.ide.provisioner.endpoint.AuthTokenResult
import com.intellij.platform.ide.provisioner.endpoint.ServiceEndpoint
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class EnterpriseServiceEndpointImpl(
  private val original: ServiceEndpoint,
) : EnterpriseServiceEndpoint {

  override val serverUrl: String get() = original.serverUrl

  /**
   * Each access builds a new mapped flow over the wrapped flow. Failure messages pass through
   * unchanged, and GenericError also keeps its cause.
   */
  override val authTokenFlow: Flow<EnterpriseAuthTokenResult>
    get() = original.authTokenFlow.map {
      // A success token is converted with toCwmAuthToken, and each failure maps to the plugin
      // failure of the same name.
      when (it) {
        is AuthTokenResult.Success -> EnterpriseAuthTokenResult.Success(it.token.toCwmAuthToken())
        is AuthTokenResult.Failure.LoginRequired -> EnterpriseAuthTokenResult.Failure.LoginRequired(it.message)
        is AuthTokenResult.Failure.NetworkError -> EnterpriseAuthTokenResult.Failure.NetworkError(it.message)
        is AuthTokenResult.Failure.ValidationError -> EnterpriseAuthTokenResult.Failure.ValidationError(it.message)
        is AuthTokenResult.Failure.Timeout -> EnterpriseAuthTokenResult.Failure.Timeout(it.message)
        is AuthTokenResult.Failure.GenericError -> EnterpriseAuthTokenResult.Failure.GenericError(it.message, it.cause)
      }
    }

  /**
   * The token is converted first, so the wrapped endpoint receives its own token type.
   */
  override fun reportAuthFailure(authToken: EnterpriseAuthToken) {
    original.reportAuthFailure(authToken.toProvisionerAuthToken())
  }

}
