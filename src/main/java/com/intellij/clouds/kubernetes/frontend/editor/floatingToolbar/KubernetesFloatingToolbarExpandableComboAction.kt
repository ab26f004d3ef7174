package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopup

/**
 * A toolbar combo: clicking it opens the popup that the subclass builds, or nothing when it builds none.
 */
abstract class KubernetesFloatingToolbarExpandableComboAction : AnAction() {
  /**
   * Called anew on every click. Returning null makes the click do nothing.
   */
  abstract fun createPopup(event: AnActionEvent): JBPopup?

  override fun actionPerformed(e: AnActionEvent) {
    // The popup is placed from the event's data context, not from a fixed component.
    createPopup(e)?.showInBestPositionFor(e.dataContext)
  }
}
