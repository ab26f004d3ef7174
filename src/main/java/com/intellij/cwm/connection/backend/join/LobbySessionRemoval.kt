/*
 * Removes the lobby session, retrying removeSession through withExponentialRetry with the
 * arguments shown and the given failure message.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.cwm.connection.lobby.LobbyServerSessionClient
import com.intellij.cwm.plugin.join.withExponentialRetry
import kotlinx.coroutines.CoroutineScope

internal class LobbySessionRemoval(
  private val lobbySessionClient: LobbyServerSessionClient,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withExponentialRetry(
      2.0,
      3,
      "Failed to remove session",
    ) {
      lobbySessionClient.removeSession()
    }
  }
}
