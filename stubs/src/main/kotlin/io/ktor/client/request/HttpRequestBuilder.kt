// Stand-in for the ktor HTTP client (a library of the maker): a request being built, and sending it.
package io.ktor.client.request

import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.util.Attributes

class HttpRequestBuilder {
  var method: HttpMethod = HttpMethod.parse("GET")
  val url: URLBuilder = URLBuilder()
  /**
   * One value per name; ktor's headers keep several.
   */
  val headers: MutableMap<String, String> = linkedMapOf()
  var body: String? = null
  val attributes: Attributes = Attributes()

  fun url(block: URLBuilder.(URLBuilder) -> Unit) = url.block(url)
}

suspend fun HttpClient.request(block: HttpRequestBuilder.() -> Unit): HttpResponse {
  val request = HttpRequestBuilder().apply(block)
  config.sendSteps.forEach { it(request) }
  return engine.execute(request)
}
