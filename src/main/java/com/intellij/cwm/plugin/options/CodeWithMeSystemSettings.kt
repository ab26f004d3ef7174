/*
 * Keeps both settings in PropertiesComponent and mirrors them in state flows, so each setter
 * persists a value and notifies collectors in one step. currentConfig joins the stored URL with
 * the provisioner's state.
 */
package com.intellij.cwm.plugin.options

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import java.net.URL

/**
 * The application's Code With Me settings: whether it is enabled and which lobby server it uses. The enterprise
 * configuration, once known, decides between the enterprise lobby, the public one and none.
 */
@Service(Service.Level.APP)
class CodeWithMeSystemSettings {
  /**
   * Read once at creation. A missing value means enabled, and a stored string other than "true"
   * means disabled.
   */
  private val enabled = MutableStateFlow(PropertiesComponent.getInstance().getValue(ENABLED_KEY)?.toBoolean() ?: true)
  /**
   * Null until the user sets a URL.
   */
  private val lobbyUrl = MutableStateFlow(PropertiesComponent.getInstance().getValue(LOBBY_URL_KEY))

  fun isCodeWithMeEnabled(): StateFlow<Boolean> = enabled

  fun setCodeWithMeEnabled(value: Boolean) {
    PropertiesComponent.getInstance().setValue(ENABLED_KEY, value.toString())
    enabled.value = value
  }

  /**
   * Each read builds a new combined flow. It emits again whenever either the enterprise state or
   * the stored URL changes.
   */
  val currentConfig: Flow<LobbyServerConfiguration>
    get() = combine(service<CodeWithMeEnterpriseConfiguration>().enterpriseConfiguration, lobbyUrl) { state, url ->
      when (state) {
        CodeWithMeProvisionerState.Loading -> LobbyServerConfiguration.Loading
        is CodeWithMeProvisionerState.Disabled -> LobbyServerConfiguration.Disabled
        is CodeWithMeProvisionerState.Enterprise -> LobbyServerConfiguration.Enterprise(state.endpoint)
        // Without a stored URL, the default is used and marked as not set explicitly. A public URL
        // is always editable here.
        CodeWithMeProvisionerState.Public -> LobbyServerConfiguration.Public(LobbyServerUrl(url ?: DEFAULT_LOBBY_URL, url != null, true))
      }
    }

  fun setLobbyUrlToPropertiesComponent(url: URL) {
    PropertiesComponent.getInstance().setValue(LOBBY_URL_KEY, url.toString())
    lobbyUrl.value = url.toString()
  }

  class CodeWithMeDisabledException : Exception("Code With Me is disabled")

  companion object {
    const val DEFAULT_LOBBY_URL: String = "https://code-with-me.jetbrains.com"
    private const val LOBBY_URL_KEY = "codeWithMe.lobbyServerUrl"
    private const val ENABLED_KEY = "codeWithMe.enabled"
  }
}
