/*
 * Client-side application service that keeps the floating toolbar visibility setting in step with
 * a remote API. Reads go through a local state flow, which the backend stream starts feeding the
 * first time visibilityFlow is read. Writes update that local flow at once and then send the value
 * to the backend in a coroutine on the service scope.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettings
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import fleet.rpc.client.durable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Service(Service.Level.APP)
internal class KubernetesFloatingToolbarSettingsFrontend(private val coroutineScope: CoroutineScope) : KubernetesFloatingToolbarSettings {
  /**
   * Starts as NEVER and keeps that value until the backend stream emits or setVisibility is
   * called.
   */
  private val _visibilityFlow by lazy { MutableStateFlow(KubernetesFloatingToolbarVisibility.NEVER) }

  override val visibilityFlow: StateFlow<KubernetesFloatingToolbarVisibility> by lazy {
    // Keeps the local flow in sync with the visibility reported by the backend
    coroutineScope.launch {
      durable {
        KubernetesFloatingToolbarRemoteApi.getInstance().getVisibilityFlow().collect { _visibilityFlow.value = it }
      }
    }
    _visibilityFlow
  }

  override fun setVisibility(visibility: KubernetesFloatingToolbarVisibility) {
    // Set locally before the remote call so that readers such as isSelected see the new choice
    // without waiting for the round trip.
    _visibilityFlow.value = visibility
    coroutineScope.launch {
      KubernetesFloatingToolbarRemoteApi.getInstance().setVisibility(visibility)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance() : KubernetesFloatingToolbarSettings {
      return service<KubernetesFloatingToolbarSettingsFrontend>()
    }
  }
}
