/*
 * Talks to one lobby session's own API and checks guests' lobby tokens.
 * LobbyServerSessionClientImpl sends each request to the session configuration's base URL with the
 * session update token header, and uses the shared send and lobbyJson from LobbyServerClient.kt.
 * LobbySessionTokenHandler decodes a guest's token from JSON and keeps it only when its session id
 * matches.
 */
package com.intellij.cwm.connection.lobby

import com.intellij.platform.split.connection.protocol.wire.SessionTokenHandler
import com.jetbrains.codeWithMe.lobby.ClientConnectionReport
import com.jetbrains.codeWithMe.lobby.CodeWithMeTransport
import com.jetbrains.codeWithMe.lobby.CreateSessionResponse
import com.jetbrains.codeWithMe.lobby.SessionToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A session the lobby created: its answer and the client of the session's own API. */
class LobbyServerSession(val sessionResponse: CreateSessionResponse, val sessionClient: LobbyServerSessionClient, val isOnPremise: Boolean)

interface LobbyServerSessionClient {
  suspend fun removeSession()

  suspend fun clientConnected(transport: CodeWithMeTransport, installId: String, moniker: String?, subject: String?)

  suspend fun clientDisconnected(transport: CodeWithMeTransport, connectedMs: Long, reason: String, installId: String, moniker: String?, subject: String?)
}

class LobbyServerSessionClientImpl(private val configuration: LobbyServerSessionClientConfigurations) : LobbyServerSessionClient {
  /**
   * Because this is a getter, the token is read from the configuration on every request.
   */
  private val tokenHeader get() = mapOf(SESSION_UPDATE_TOKEN_HEADER to configuration.sessionUpdateToken)

  override suspend fun removeSession() {
    // The empty path sends the DELETE to the session's base URL itself.
    withContext(Dispatchers.IO) { configuration.send("DELETE", "", headers = tokenHeader) }
  }

  override suspend fun clientConnected(transport: CodeWithMeTransport, installId: String, moniker: String?, subject: String?) {
    val report = ClientConnectionReport(transport, installId, moniker, subject)
    withContext(Dispatchers.IO) { configuration.send("POST", "/clientConnected", lobbyJson.encodeToString(report), tokenHeader) }
  }

  override suspend fun clientDisconnected(transport: CodeWithMeTransport, connectedMs: Long, reason: String, installId: String, moniker: String?, subject: String?) {
    // A disconnect report also carries how long the guest was connected and why it left.
    val report = ClientConnectionReport(transport, installId, moniker, subject, connectedMs, reason)
    withContext(Dispatchers.IO) { configuration.send("POST", "/clientDisconnected", lobbyJson.encodeToString(report), tokenHeader) }
  }
}

/** Who a guest is, as its lobby token tells. */
data class LobbyUserInfo(val name: String?, val email: String?)

fun SessionToken.asUserInfo(): LobbyUserInfo = LobbyUserInfo(userName, email)

/**
 * The email is preferred over the user name, and the result is null when the token has neither.
 */
fun getUserMoniker(token: SessionToken): String? = token.email ?: token.userName

/**
 * The token exchange of a lobby session: the host shows its owner token, and a guest's token is taken only when the
 * lobby issued it for this session.
 */
class LobbySessionTokenHandler(private val sessionId: String, override val localToken: ByteArray) : SessionTokenHandler {
  /**
   * Written by acceptRemoteToken and read through remoteToken; it stays null until a token is
   * accepted.
   */
  @Volatile
  private var received: SessionToken? = null

  override val remoteToken: SessionToken? get() = received

  override fun acceptRemoteToken(token: ByteArray) {
    val sessionToken = lobbyJson.decodeFromString<SessionToken>(token.decodeToString())
    // A token for another session throws IllegalArgumentException and keeps any token accepted
    // before. Malformed JSON throws during decoding, before this check.
    require(sessionToken.sessionId == sessionId) { "the guest's token is for session ${sessionToken.sessionId}" }
    received = sessionToken
  }
}
