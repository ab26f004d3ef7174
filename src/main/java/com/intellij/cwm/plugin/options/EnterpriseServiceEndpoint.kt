/*
 * Describes how the enterprise lobby is reached. Its tokens arrive as a flow of results, each
 * either a Success with the headers to add to requests or a Failure of a given kind with a
 * message.
 */
package com.intellij.cwm.plugin.options

import kotlinx.coroutines.flow.Flow

/**
 * The lobby server of Code With Me Enterprise and the tokens its requests are authorized with.
 */
interface EnterpriseServiceEndpoint {
  val serverUrl: String
  val authTokenFlow: Flow<EnterpriseAuthTokenResult>
  fun reportAuthFailure(authToken: EnterpriseAuthToken)
}

class EnterpriseAuthToken(val requestHeaders: Map<String, String>)

sealed interface EnterpriseAuthTokenResult {
  class Success(val token: EnterpriseAuthToken) : EnterpriseAuthTokenResult

  sealed class Failure(val message: String) : EnterpriseAuthTokenResult {
    class LoginRequired(message: String) : Failure(message)
    class NetworkError(message: String) : Failure(message)
    class ValidationError(message: String) : Failure(message)
    class Timeout(message: String) : Failure(message)
    /**
     * This is the only failure kind that also keeps the throwable behind it.
     */
    class GenericError(message: String, val cause: Throwable?) : Failure(message)

    /**
     * For example, a Timeout with message "no answer" prints as "Timeout(no answer)".
     */
    override fun toString(): String = "${javaClass.simpleName}($message)"
  }
}
