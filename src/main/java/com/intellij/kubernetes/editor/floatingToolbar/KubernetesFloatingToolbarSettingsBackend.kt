package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Keeps the toolbar's visibility setting on the backend; the toolbar shows on mouse movement until the user
 * chooses otherwise.
 */
@Service(Service.Level.APP)
internal class KubernetesFloatingToolbarSettingsBackend {
  /**
   * Application-level, so one value holds for every project and editor.
   */
  val visibility = MutableStateFlow(KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT)

  companion object {
    fun getInstance(): KubernetesFloatingToolbarSettingsBackend = service()
  }
}
