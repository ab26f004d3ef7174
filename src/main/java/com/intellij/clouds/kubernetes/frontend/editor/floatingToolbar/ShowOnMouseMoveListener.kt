/*
 * On each mouse move in the editor, schedules the toolbar to show when the latest applicability
 * answer is true and visibility is ON_MOUSE_MOVEMENT or ALWAYS. With NEVER, or while the toolbar
 * is not applicable, movement does nothing.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarSettings
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.editor.event.EditorMouseEvent
import com.intellij.openapi.editor.event.EditorMouseMotionListener
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent

import kotlinx.coroutines.flow.MutableStateFlow

class ShowOnMouseMoveListener(
  private val isApplicable: MutableStateFlow<Boolean>,
  private val settings: KubernetesFloatingToolbarSettings,
  private val component: FloatingToolbarComponent,
) : EditorMouseMotionListener {
  override fun mouseMoved(e: EditorMouseEvent) {
    // Reads the current state values without suspending, so the answer may lag until the next
    // backend check.
    when {
      isApplicable.value &&
      (settings.visibilityFlow.value == KubernetesFloatingToolbarVisibility.ON_MOUSE_MOVEMENT ||
       settings.visibilityFlow.value == KubernetesFloatingToolbarVisibility.ALWAYS) -> component.scheduleShow()
      else -> {}
    }
  }
}
