/*
 * Holds five transport flags for a session connection and counts the enabled ones.
 */
package com.intellij.cwm.connection.backend.join

data class CodeWithMeSessionConnectionConfig(
  val relayEnabled: Boolean,
  val directConnectionsEnabled: Boolean,
  val telephonyEnabled: Boolean,
  val p2pEnabled: Boolean,
  val turnRelayEnabled: Boolean
) {

  val enabledTransportsCount: Int
    get() {
      // Adds one per true flag: relay plus p2p alone gives 2, none gives 0.
      var enabledCount = 0
      if (relayEnabled) enabledCount += 1
      if (directConnectionsEnabled) enabledCount += 1
      if (telephonyEnabled) enabledCount += 1
      if (p2pEnabled) enabledCount += 1
      if (turnRelayEnabled) enabledCount += 1
      return enabledCount
    }
}
