// Stand-in for the trace-consent server: a local HTTP server (the JDK's) on a free port of this machine that accepts the
// three POSTs, keeps each request's body with its headers and answers 200, or 401 when no bearer token is sent.
package host

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class TraceConsentServer : AutoCloseable {
  class Received(val method: String, val path: String, val headers: Map<String, String>, val body: String, val status: Int) {
    override fun toString(): String =
      "Server received $method $path, answered $status\n" + headers.entries.joinToString("") { "  ${it.key}: ${it.value}\n" } + "  body: $body"
  }

  val received: MutableList<Received> = Collections.synchronizedList(mutableListOf())
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

  /** The server URL, with the path the service is under. */
  val url: String get() = "http://127.0.0.1:${server.address.port}$PREFIX"

  init {
    server.createContext("/") { exchange ->
      val path = exchange.requestURI.path
      val status = when {
        path.removePrefix(PREFIX) !in listOf("/submit", "/submit/batch", "/corrupted") -> 404
        exchange.requestMethod != "POST" -> 405
        exchange.requestHeaders.getFirst("Authorization")?.startsWith("Bearer ") != true -> 401
        else -> 200
      }
      val headers = exchange.requestHeaders.toSortedMap().mapValues { it.value.joinToString(", ") }
      received += Received(exchange.requestMethod, path, headers, exchange.requestBody.readBytes().decodeToString(), status)
      exchange.sendResponseHeaders(status, -1)
      exchange.close()
    }
    server.start()
  }

  override fun close() = server.stop(0)

  private companion object {
    const val PREFIX = "/trace-consent"
  }
}
