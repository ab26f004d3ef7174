// Stand-in for the IDE provisioner: a provisioned service's endpoint and its authentication tokens.
package com.intellij.platform.ide.provisioner.endpoint

import kotlinx.coroutines.flow.Flow

class AuthToken(val requestHeaders: Map<String, String>)

sealed interface AuthTokenResult {
  class Success(val token: AuthToken) : AuthTokenResult

  sealed interface Failure : AuthTokenResult {
    val message: String

    class LoginRequired(override val message: String) : Failure
    class NetworkError(override val message: String) : Failure
    class ValidationError(override val message: String) : Failure
    class Timeout(override val message: String) : Failure
    class GenericError(override val message: String, val cause: Throwable?) : Failure
  }
}

interface ServiceEndpoint {
  val serverUrl: String
  val authTokenFlow: Flow<AuthTokenResult>
  fun reportAuthFailure(token: AuthToken)
}
