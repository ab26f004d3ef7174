/*
 * Drives a floating toolbar from a flow of (applicability, visibility setting) pairs, turning each
 * emitted pair into show, hide or auto-hide calls on the one component it was built with.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent
import kotlinx.coroutines.flow.FlowCollector

internal class ToolbarVisibilityCollector(private val component: FloatingToolbarComponent) : FlowCollector<Pair<Boolean, KubernetesFloatingToolbarVisibility>> {
  override suspend fun emit(value: Pair<Boolean, KubernetesFloatingToolbarVisibility>) {
    val (isApplicable, settingsVisibility) = value

    // Applicability overrides the setting: when false, the toolbar is hidden and its auto-hide
    // flag is left as it was.
    if (isApplicable.not()) {
      component.scheduleHide()
    }
    else {
      when (settingsVisibility) {
        KubernetesFloatingToolbarVisibility.ALWAYS -> {
          // Auto-hide is turned off before showing so the toolbar does not disappear on its timer.
          component.setAutoHideable(false)
          component.scheduleShow()
        }
        // 'autoHideable' - internal mechanism that hides the button on a timer countdown once the mouse stops moving
        // inside the FloatingToolbar editor component bounds.
        KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT -> { component.setAutoHideable(true) }
        KubernetesFloatingToolbarVisibility.NEVER -> {
          component.setAutoHideable(false)
          component.scheduleHide()
        }
      }
    }
  }
}
