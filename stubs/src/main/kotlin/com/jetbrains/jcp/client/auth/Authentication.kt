// Stand-in for the maker's generated-client runtime (com.jetbrains.jcp.client): credentials, and the request attribute naming those it needs.
package com.jetbrains.jcp.client.auth

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.util.AttributeKey

/** Credentials that the client's auth step adds to a request that names them. */
interface Authentication {
  fun addTo(request: HttpRequestBuilder)
}

/** A bearer token, sent in the Authorization header. */
class HttpBearerAuth(private val token: String) : Authentication {
  override fun addTo(request: HttpRequestBuilder) {
    request.headers["Authorization"] = "Bearer $token"
  }
}

/** The names, keys of the builder's credentials, of the credentials a request needs. */
val requiredAuthKey: AttributeKey<List<String>> = AttributeKey("requiredAuth")
