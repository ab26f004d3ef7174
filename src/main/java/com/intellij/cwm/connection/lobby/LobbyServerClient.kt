/*
 * Sends the host's requests to a lobby server. A configuration supplies the base URL and the
 * authorization headers. The send extension builds each request from them and turns status codes
 * into exceptions. LobbyServerClientImpl uses the host configuration for server info, session
 * creation and heartbeats, and decodes the answers with lobbyJson. Session configurations, whose
 * base URL ends with the session id, serve the session client in LobbyServerSession.kt.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.remoteDev.downloader.exceptions.CodeWithMeUnavailableException
import com.intellij.remoteDev.downloader.exceptions.LobbyConnectionRefused
import com.jetbrains.codeWithMe.lobby.CreateSessionRequest
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.HeartbeatResponse
import com.jetbrains.codeWithMe.lobby.ServerInfoResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import java.net.ConnectException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** How a host reaches the lobby: the API's base URL and the headers that authorize it. */
interface HostLobbyServerClientConfiguration {
  val apiBaseUrl: String
  val authorizationHeaders: Map<String, String>?
  val sessionUpdateToken: String
}

/** How a host reaches its session on the lobby (the base URL is the session's). */
interface LobbyServerSessionClientConfigurations : HostLobbyServerClientConfiguration

class LobbySessionsLimitReachedException(message: String) : Exception(message)

/**
 * Unknown keys in the lobby's answers are skipped rather than failing the decode. Null properties
 * are left out when encoding, and absent nullable fields decode as null.
 */
internal val lobbyJson = Json { ignoreUnknownKeys = true; explicitNulls = false }

internal const val SESSION_UPDATE_TOKEN_HEADER = "X-Session-Update-Token"

/**
 * A single client is shared by every send and is created on first use.
 */
private val httpClient: HttpClient by lazy { HttpClient.newHttpClient() }

/** Sends one request to the lobby; its refusals become the exceptions the join link's creation tells the user about. */
internal fun HostLobbyServerClientConfiguration.send(method: String, path: String, body: String? = null, headers: Map<String, String> = emptyMap()): String {
  // Trailing slashes are trimmed first, so a base ending in "/api/" with the path "/serverInfo"
  // gives ".../api/serverInfo". An empty path targets the base itself.
  val request = HttpRequest.newBuilder(URI(apiBaseUrl.trimEnd('/') + path))
    .method(method, body?.let(HttpRequest.BodyPublishers::ofString) ?: HttpRequest.BodyPublishers.noBody())
    .header("Content-Type", "application/json")
  (authorizationHeaders.orEmpty() + headers).forEach(request::header)
  // Only ConnectException is translated here, and other I/O errors propagate as they are.
  val response = try {
    httpClient.send(request.build(), HttpResponse.BodyHandlers.ofString())
  }
  catch (e: ConnectException) {
    throw LobbyConnectionRefused(e)
  }
  // A 2xx answer returns its body. Any status without a case below throws IllegalStateException
  // with the status, method, path and body.
  return when (response.statusCode()) {
    in 200..299 -> response.body()
    429 -> throw LobbySessionsLimitReachedException(response.body())
    403 -> throw CodeWithMeUnavailableException(response.body())
    else -> error("Lobby server answered ${response.statusCode()} to $method $path: ${response.body()}")
  }
}

interface LobbyServerClient {
  val apiBaseUrl: String
  val configuration: HostLobbyServerClientConfiguration

  suspend fun serverInfo(): ServerInfoResponse

  fun createSession(request: CreateSessionRequest): CreateSessionResponse

  suspend fun heartbeat(sessionId: String, sessionUpdateToken: String): HeartbeatResponse
}

class LobbyServerClientImpl(override val configuration: HostLobbyServerClientConfiguration) : LobbyServerClient {
  override val apiBaseUrl: String get() = configuration.apiBaseUrl

  /**
   * serverInfo and heartbeat move the blocking send onto the IO dispatcher. createSession is not
   * suspending and blocks its caller's thread.
   */
  override suspend fun serverInfo(): ServerInfoResponse = withContext(Dispatchers.IO) {
    lobbyJson.decodeFromString<ServerInfoResponse>(configuration.send("GET", "/serverInfo"))
  }

  override fun createSession(request: CreateSessionRequest): CreateSessionResponse =
    lobbyJson.decodeFromString(configuration.send("POST", "/createSession", lobbyJson.encodeToString(request)))

  override suspend fun heartbeat(sessionId: String, sessionUpdateToken: String): HeartbeatResponse = withContext(Dispatchers.IO) {
    // The heartbeat path is the session id under the host's base URL, and the token goes in a
    // header rather than in the body.
    lobbyJson.decodeFromString<HeartbeatResponse>(configuration.send("POST", "/$sessionId/heartbeat", headers = mapOf(SESSION_UPDATE_TOKEN_HEADER to sessionUpdateToken)))
  }
}

/** The public lobby (or one the user set up); [isDefaultServer] when it is the default one. */
internal class PublicHostLobbyServerClientConfiguration(serverURL: String, val isDefaultServer: Boolean) : HostLobbyServerClientConfiguration {
  /**
   * For example, a server URL ending in "/" gets "/api" appended after that slash is trimmed.
   */
  override val apiBaseUrl: String = serverURL.trimEnd('/') + "/api"
  override val authorizationHeaders: Map<String, String>? = null
  /**
   * A host configuration has no session token, and reading it throws.
   */
  override val sessionUpdateToken: String get() = throw UnsupportedOperationException()
}

internal class PublicLobbyServerSessionClientConfiguration(hostApiBaseUrl: String, sessionId: String, override val sessionUpdateToken: String)
  : LobbyServerSessionClientConfigurations {
  /**
   * With a host base ending in "/api" and session id "abc", the session base ends in "/api/abc",
   * and the session client's paths go under it.
   */
  override val apiBaseUrl: String = hostApiBaseUrl.trimEnd('/') + "/" + sessionId
  override val authorizationHeaders: Map<String, String>? = null
}

object LobbyServerApi {
  /**
   * hostFingerprint is ignored. isDefault becomes isDefaultServer, which
   * RdServerLobbySessionManagerImpl uses to tell whether the lobby is on-premise.
   */
  @Suppress("UNUSED_PARAMETER")
  fun createHostClient(serverURL: String, hostFingerprint: String, isDefault: Boolean): LobbyServerClient =
    LobbyServerClientImpl(PublicHostLobbyServerClientConfiguration(serverURL, isDefault))
}
