package com.intellij.cwm.plugin.options

/**
 * Which lobby server join links are made with.
 */
sealed interface LobbyServerConfiguration {
  /**
   * Loading until the enterprise configuration is known; Disabled means there is no lobby server
   * to make links with.
   */
  object Loading : LobbyServerConfiguration
  object Disabled : LobbyServerConfiguration
  class Enterprise(val serviceEndpoint: EnterpriseServiceEndpoint) : LobbyServerConfiguration
  class Public(val url: LobbyServerUrl) : LobbyServerConfiguration
}

/**
 * [isSetExplicitly]: the user set the URL rather than keeping the default; [isEditable]: no policy fixes it.
 */
data class LobbyServerUrl(val serverURL: String, val isSetExplicitly: Boolean, val isEditable: Boolean)
