/*
 * Lists the serializable outcomes of a plugin sync: three success cases without data, an
 * update-pending error, and errors carrying a missing plugin id or a failure message.
 */
package com.intellij.llmInstaller.shared

import kotlinx.serialization.Serializable

/**
 * Because the class is sealed, a when over a result can cover every case without an else branch.
 */
@Serializable
sealed class LlmInstallerPluginSyncResult {
  @Serializable
  data object Success : LlmInstallerPluginSyncResult()

  @Serializable
  data object SuccessAlreadyInstalled : LlmInstallerPluginSyncResult()

  @Serializable
  data object SuccessRestartRequired : LlmInstallerPluginSyncResult()

  @Serializable
  data object ErrorUpdatePending : LlmInstallerPluginSyncResult()

  @Serializable
  data class ErrorPluginNotFound(val pluginId: String) : LlmInstallerPluginSyncResult()

  @Serializable
  data class ErrorFetchFailed(val message: String) : LlmInstallerPluginSyncResult()

  @Serializable
  data class ErrorInstallFailed(val message: String) : LlmInstallerPluginSyncResult()

  @Serializable
  data class Error(val message: String) : LlmInstallerPluginSyncResult()
}
