/*
 * Describes one plugin installation request, serializable so it can travel over RPC.
 */
package com.intellij.llmInstaller.shared

import kotlinx.serialization.Serializable

@Serializable
data class LlmInstallerPluginInstallationRequest(
  val requestId: String,
  val pluginId: String,
  val pluginVersion: String? = null,
)
