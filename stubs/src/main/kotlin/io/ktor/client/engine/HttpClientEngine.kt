// Stand-in for the ktor HTTP client's engines (a library of the maker): the default one hands each request on to the JDK's HTTP client.
package io.ktor.client.engine

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import kotlinx.coroutines.future.await
import java.io.Closeable
import java.net.URI
import java.net.http.HttpRequest.BodyPublishers
import java.net.http.HttpResponse.BodyHandlers
import java.util.concurrent.Executors

interface HttpClientEngine : Closeable {
  /**
   * Ktor's engines turn HttpRequestData into HttpResponseData. This one is handed the request
   * builder itself and gives the stub's HttpResponse.
   */
  suspend fun execute(request: HttpRequestBuilder): HttpResponse
}

class JdkHttpEngine : HttpClientEngine {
  private val executor = Executors.newCachedThreadPool { Thread(it, "jdk-http-engine").apply { isDaemon = true } }
  private val client = java.net.http.HttpClient.newBuilder().version(java.net.http.HttpClient.Version.HTTP_1_1).executor(executor).build()

  override suspend fun execute(request: HttpRequestBuilder): HttpResponse {
    val body = request.body?.let { BodyPublishers.ofString(it) } ?: BodyPublishers.noBody()
    val builder = java.net.http.HttpRequest.newBuilder(URI(request.url.buildString())).method(request.method.value, body)
    request.headers.forEach { (name, value) -> builder.header(name, value) }
    val response = client.sendAsync(builder.build(), BodyHandlers.ofString()).await()
    return HttpResponse(response.statusCode(), response.headers().map(), response.body())
  }

  override fun close() = executor.shutdown()
}
