// Stand-in for a collaboration guest (the client program another user runs): joins a join link (asking the lobby for
// the host's direct port and its session token, or going straight to a debug link's socket), sends its hello over TCP
// and keeps the lines the host sends it.
package host

import com.intellij.platform.split.connection.protocol.transport.GuestHello
import com.jetbrains.codeWithMe.lobby.JoinResponse
import kotlinx.serialization.json.Json
import java.io.PrintWriter
import java.net.Socket
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class CwmGuest(val name: String) {
  private val json = Json { ignoreUnknownKeys = true }
  private var socket: Socket? = null
  val received = CopyOnWriteArrayList<String>()

  /** Joins the link and returns the host's answer ("accepted" or "refused: ..."); [sessionId] replaces the link's own. */
  fun join(link: URI, sessionId: String? = null): String {
    val (address, linkSessionId, token) = if (link.scheme == "debug") {
      Triple(link.host to link.port, "A".repeat(22), null)
    }
    else {
      val id = link.path.trim('/')
      val request = HttpRequest.newBuilder(URI("${link.scheme}://${link.rawAuthority}/api/join/$id"))
        .POST(HttpRequest.BodyPublishers.ofString("{\"userName\":\"$name\"}")).build()
      val response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString())
      check(response.statusCode() == 200) { "the lobby answered ${response.statusCode()}: ${response.body()}" }
      val joined = json.decodeFromString<JoinResponse>(response.body())
      Triple("127.0.0.1" to (joined.directTcpPort ?: error("the host takes no direct connections")), id,
             Base64.getEncoder().encodeToString(json.encodeToString(joined.sessionToken).toByteArray()))
    }
    val socket = Socket(address.first, address.second).also { socket = it }
    PrintWriter(socket.getOutputStream(), true).println(json.encodeToString(GuestHello(sessionId ?: linkSessionId, name, "fp-$name", "install-$name", token)))
    val reader = socket.getInputStream().bufferedReader()
    val answer = reader.readLine() ?: "closed"
    if (answer == "accepted") {
      thread(isDaemon = true, name = "guest $name") {
        runCatching { generateSequence(reader::readLine).forEach { received += it } }
      }
    }
    return answer
  }

  fun leave() = socket?.close()
}
