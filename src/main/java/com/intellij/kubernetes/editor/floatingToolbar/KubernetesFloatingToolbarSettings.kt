/*
 * Exposes the toolbar visibility setting as an observable state flow with a setter.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import kotlinx.coroutines.flow.StateFlow

interface KubernetesFloatingToolbarSettings {
  val visibilityFlow: StateFlow<KubernetesFloatingToolbarVisibility>

  fun setVisibility(visibility: KubernetesFloatingToolbarVisibility)
}
