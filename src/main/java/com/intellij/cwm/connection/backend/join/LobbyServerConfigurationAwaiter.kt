/*
 * Suspends until the settings' currentConfig flow emits a value that is not Loading, and returns
 * that first such configuration.
 */
package com.intellij.cwm.connection.backend.join

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class LobbyServerConfigurationAwaiter(
  private val codeWithMeSettings: CodeWithMeSystemSettings,
) : suspend (CoroutineScope) -> LobbyServerConfiguration {
  override suspend fun invoke(scope: CoroutineScope): LobbyServerConfiguration =
    codeWithMeSettings.currentConfig.first { it !is LobbyServerConfiguration.Loading }
}
