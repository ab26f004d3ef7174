// Stand-in for the maker's generated-client runtime (com.jetbrains.jcp.client): the client builder, URLs, JSON bodies and wrapped responses.
package com.jetbrains.jcp.client.infrastructure

import com.jetbrains.jcp.client.auth.Authentication
import com.jetbrains.jcp.client.auth.requiredAuthKey
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.JdkHttpEngine
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.util.AttributeKey
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import java.net.URI
import java.net.URLEncoder

interface ApiClientBuilder {
  val serverUrl: String
  var credentials: Map<String, Authentication>?
  var httpClientEngine: HttpClientEngine?
  var httpClientConfig: ((HttpClientConfig<*>) -> Unit)?
}

/** The path template of a request, prefix included. */
val requestPathTemplateKey: AttributeKey<String> = AttributeKey("requestPathTemplate")

/** The server URL without a trailing slash, and its path part. */
fun prepareUrl(serverUrl: String): Pair<String, String> {
  val baseUrl = serverUrl.trimEnd('/')
  return baseUrl to URI(baseUrl).rawPath.orEmpty()
}

/** A client on the builder's engine and configuration whose auth step adds the credentials each request names. */
fun createHttpClient(builder: ApiClientBuilder): HttpClient =
  HttpClient(builder.httpClientEngine ?: JdkHttpEngine()) {
    builder.httpClientConfig?.invoke(this)
    beforeSend { request ->
      request.attributes.getOrNull(requiredAuthKey)?.forEach { name -> builder.credentials?.get(name)?.addTo(request) }
    }
  }

fun URLBuilder.buildRequestUrl(baseUrl: String, path: String, query: Map<String, List<String>>) {
  val parameters = query.flatMap { (name, values) -> values.map { "${encode(name)}=${encode(it)}" } }
  takeFrom(baseUrl + path + if (parameters.isEmpty()) "" else parameters.joinToString("&", "?"))
}

private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8)

/** Sets the headers and, but for GET, the body as JSON. */
inline fun <reified T> HttpRequestBuilder.setHeadersAndRequestBody(method: HttpMethod, headers: Map<String, String>, body: T) {
  this.headers.putAll(headers)
  if (method.value != "GET" && body != null) {
    this.headers["Content-Type"] = "application/json"
    this.body = Json.encodeToString(serializer<T>(), body)
  }
}

class HttpResponse<T>(val status: Int, val headers: Map<String, List<String>>, private val bodyText: String, private val decode: (String) -> T) {
  val success: Boolean get() = status in 200..299

  fun body(): T = decode(bodyText)

  override fun toString(): String = "HttpResponse(status=$status, success=$success, body='$bodyText')"
}

inline fun <reified T> io.ktor.client.statement.HttpResponse.wrap(): HttpResponse<T> =
  HttpResponse(status, headers, bodyText) { text -> if (T::class == Unit::class) Unit as T else Json.decodeFromString(serializer<T>(), text) }
