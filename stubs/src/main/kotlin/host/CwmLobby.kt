// Stand-in for the collaboration lobby and relay server (which in use commands other machines): a local HTTP service that
// creates, registers (heartbeats) and removes sessions and hands joining guests the host's direct port with a session
// token, and a WebSocket relay control channel on which it tells the session's host of each guest joining. It keeps what
// it is told of connected clients and the authorization headers it is sent, so that a run can print them.
package host

import com.jetbrains.codeWithMe.lobby.ClientConnectionReport
import com.jetbrains.codeWithMe.lobby.CodeWithMeFeature
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.HeartbeatResponse
import com.jetbrains.codeWithMe.lobby.JoinResponse
import com.jetbrains.codeWithMe.lobby.LobbySecret
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import com.jetbrains.codeWithMe.lobby.SessionToken
import com.jetbrains.codeWithMe.lobby.WsRelayInfo
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class CwmLobby(
  val build: String = "1700",
  private val features: List<CodeWithMeFeature> = listOf(CodeWithMeFeature.DirectTcp, CodeWithMeFeature.WsRelay),
  private val maxSessions: Int = 5,
  private val maxGuests: Int = 3,
  private val freeSessionMinutes: Long? = null,
) {
  class Session(val id: String, val updateToken: String, var request: CreateSessionRequest, val createdAt: Long) {
    @Volatile var heartbeats = 0
    @Volatile var removed = false
    val clients = CopyOnWriteArrayList<String>()
    /** The host's relay control channels. */
    val controlChannels = CopyOnWriteArrayList<WebSocket>()
  }

  private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
  private val random = SecureRandom()
  val sessions = CopyOnWriteArrayList<Session>()
  /** The Authorization headers requests came with. */
  val authorizations = CopyOnWriteArrayList<String>()
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
  val url: String get() = "http://127.0.0.1:${server.address.port}"

  /** The relay: a host opens /relay/<session>/control with the session's update token. */
  private val relay = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
    override fun onOpen(socket: WebSocket, handshake: ClientHandshake) {
      val parts = handshake.resourceDescriptor.trim('/').split('/')
      val session = sessions.firstOrNull { parts.size == 3 && parts[0] == "relay" && it.id == parts[1] && parts[2] == "control" && !it.removed }
      if (session == null || handshake.getFieldValue("X-Session-Update-Token") != session.updateToken) socket.close(1008, "no such session")
      else session.controlChannels += socket
    }

    override fun onClose(socket: WebSocket, code: Int, reason: String?, remote: Boolean) { sessions.forEach { it.controlChannels -= socket } }
    override fun onMessage(socket: WebSocket, message: String) = Unit
    override fun onError(socket: WebSocket?, e: Exception) = Unit
    override fun onStart() = Unit
  }

  init {
    server.createContext("/") { exchange -> exchange.use { handle(it) } }
    server.start()
    relay.isReuseAddr = true
    relay.start()
    while (relay.port == 0) Thread.sleep(5)
  }

  fun stop() {
    server.stop(0)
    relay.stop()
  }

  private fun token(bytes: Int) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

  private fun handle(exchange: HttpExchange) {
    exchange.requestHeaders.getFirst("Authorization")?.let { authorizations += it }
    val parts = exchange.requestURI.path.trim('/').split('/')
    val body = exchange.requestBody.readBytes().decodeToString()
    val method = exchange.requestMethod
    fun session() = sessions.firstOrNull { it.id == parts.getOrNull(1) && !it.removed }
    fun authorized(session: Session) = exchange.requestHeaders.getFirst("X-Session-Update-Token") == session.updateToken
    val (status, answer) = when {
      method == "GET" && parts == listOf("api", "serverInfo") -> 200 to json.encodeToString(ServerInfoResponse(build, features, emptyList()))
      method == "POST" && parts == listOf("api", "createSession") -> createSession(json.decodeFromString(body))
      method == "POST" && parts.size == 3 && parts[0] == "api" && parts[1] == "join" -> {
        val session = sessions.firstOrNull { it.id == parts[2] && !it.removed }
        val userName = json.parseToJsonElement(body).jsonObject["userName"]!!.jsonPrimitive.content
        if (session == null) 404 to "no session ${parts[2]}"
        else {
          session.controlChannels.forEach { it.send("guestJoining $userName") }
          200 to json.encodeToString(JoinResponse(session.request.directTcpLocalPort, SessionToken(session.id, "user-$userName", userName)))
        }
      }
      parts.size >= 2 && parts[0] == "api" -> {
        val session = session()
        when {
          session == null -> 404 to "no session ${parts[1]}"
          !authorized(session) -> 401 to "wrong session update token"
          method == "DELETE" && parts.size == 2 -> { session.removed = true; 200 to "{}" }
          method == "POST" && parts.getOrNull(2) == "heartbeat" -> {
            session.heartbeats++
            val remaining = freeSessionMinutes?.let { it * 60_000 - (System.currentTimeMillis() - session.createdAt) }?.coerceAtLeast(0)
            200 to json.encodeToString(HeartbeatResponse(30_000, remaining))
          }
          method == "POST" && parts.getOrNull(2) == "clientConnected" -> {
            session.clients += json.decodeFromString<ClientConnectionReport>(body).let { it.moniker ?: it.installId }
            200 to "{}"
          }
          method == "POST" && parts.getOrNull(2) == "clientDisconnected" -> {
            session.clients -= json.decodeFromString<ClientConnectionReport>(body).let { it.moniker ?: it.installId }
            200 to "{}"
          }
          else -> 404 to "no such call"
        }
      }
      else -> 404 to "no such call"
    }
    val bytes = answer.toByteArray()
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
  }

  @Synchronized
  private fun createSession(request: CreateSessionRequest): Pair<Int, String> {
    val existing = request.existingSessionId?.let { id -> sessions.firstOrNull { it.id == id && !it.removed } }
    if (existing != null && existing.updateToken != request.existingSessionUpdateToken) return 401 to "wrong session update token"
    if (existing == null && sessions.count { !it.removed } >= maxSessions) return 429 to "sessions limit of $maxSessions reached"
    val session = existing?.also { it.request = request } ?: Session(token(16), token(24), request, System.currentTimeMillis()).also { sessions += it }
    val wsBase = url.replace("http:", "ws:")
    return 200 to json.encodeToString(CreateSessionResponse(
      sessionId = session.id,
      sessionUpdateToken = session.updateToken,
      joinUrl = URI("$url/${session.id}"),
      nextHeartbeatIntervalMs = 30_000,
      listenForClientConnectionEndpoint = URI("$wsBase/api/${session.id}/clients"),
      wsRelay = if (request.relayEnabled) WsRelayInfo(mapOf("X-Session-Update-Token" to session.updateToken), URI("ws://127.0.0.1:${relay.port}/relay/${session.id}/control"), "ws://127.0.0.1:${relay.port}/relay/${session.id}/accept/") else null,
      hostFeaturesToEnable = features.filter { it == CodeWithMeFeature.ShortLinks },
      sessionOwnerToken = LobbySecret(token(24)),
      maxConcurrentGuests = maxGuests,
    ))
  }
}
