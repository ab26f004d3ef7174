/*
 * Checks that the plugin sync messages keep their shape through kotlinx.serialization JSON. A
 * request must decode from a fixed JSON object with requestId and pluginId fields. Each result
 * variant must come back equal after an encode and decode round trip, both the plain ones and
 * those that carry a message.
 */
package com.intellij.llmInstaller

import com.intellij.llmInstaller.shared.LlmInstallerPluginInstallationRequest
import com.intellij.llmInstaller.shared.LlmInstallerPluginSyncResult
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class LlmInstallerPluginSyncContractTest {
  @Test
  fun `requests and every result cross the wire unchanged`() {
    val request = LlmInstallerPluginInstallationRequest("r1", "org.example.plugin")
    assertEquals(request, Json.decodeFromString<LlmInstallerPluginInstallationRequest>("""{"requestId":"r1","pluginId":"org.example.plugin"}"""))
    val results = listOf(
      LlmInstallerPluginSyncResult.Success, LlmInstallerPluginSyncResult.SuccessAlreadyInstalled,
      LlmInstallerPluginSyncResult.SuccessRestartRequired, LlmInstallerPluginSyncResult.ErrorUpdatePending,
      LlmInstallerPluginSyncResult.ErrorPluginNotFound("p"), LlmInstallerPluginSyncResult.ErrorFetchFailed("f"),
      LlmInstallerPluginSyncResult.ErrorInstallFailed("i"), LlmInstallerPluginSyncResult.Error("e"),
    )
    for (result in results) {
      // The type argument on both calls is the base result type. The variant must therefore be
      // restored from the encoded text alone for equality to hold.
      assertEquals(result, Json.decodeFromString<LlmInstallerPluginSyncResult>(Json.encodeToString<LlmInstallerPluginSyncResult>(result)))
    }
  }
}
