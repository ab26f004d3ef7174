// Stand-in for the remote-development host: how a guest's connection was decided, and the TURN credentials' decryption
// (the lobby's encrypted credentials are not decrypted here: TURN is left out).
package com.jetbrains.rdserver.connection

enum class ClientAcceptState { Accepted, Declined, GuestLimit }

object TurnServerEncryptionUtil {
  class TurnSecretKey(val lobbyBuild: String)

  fun generateTurnSecretKey(lobbyBuild: String) = TurnSecretKey(lobbyBuild)

  @Suppress("UNUSED_PARAMETER")
  fun tryDecryptTurnServerSecretData(name: String, key: TurnSecretKey, data: String): String? = null
}
