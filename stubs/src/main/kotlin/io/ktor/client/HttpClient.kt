// Stand-in for the ktor HTTP client (a library of the maker): the client and its configuration; requests go to its engine.
package io.ktor.client

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.JdkHttpEngine
import io.ktor.client.request.HttpRequestBuilder
import java.io.Closeable

class HttpClientConfig<T> {
  internal val sendSteps = mutableListOf<suspend (HttpRequestBuilder) -> Unit>()

  /** A step every request of the client passes just before it is sent. */
  fun beforeSend(step: suspend (HttpRequestBuilder) -> Unit) {
    sendSteps += step
  }
}

class HttpClient(val engine: HttpClientEngine = JdkHttpEngine(), block: HttpClientConfig<*>.() -> Unit = {}) : Closeable {
  internal val config = HttpClientConfig<Any>().apply(block)

  // Closes even a passed-in engine, which ktor leaves open.
  override fun close() = engine.close()
}
