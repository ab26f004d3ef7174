/*
 * Switches the floating toolbar's visibility setting to ALWAYS through the frontend settings
 * service, and hides itself while that is already the setting.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

class KubernetesFloatingToolbarAlwaysShowAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val flowState = KubernetesFloatingToolbarSettingsFrontend.getInstance().visibilityFlow
    // The flow's current value is read on every update, so the action reappears as soon as the
    // setting leaves ALWAYS.
    val currentVisibility = flowState.value

    e.presentation.setEnabledAndVisible(currentVisibility != KubernetesFloatingToolbarVisibility.ALWAYS)
  }

  override fun actionPerformed(e: AnActionEvent) {
    KubernetesFloatingToolbarSettingsFrontend.getInstance().setVisibility(KubernetesFloatingToolbarVisibility.ALWAYS)
  }
}
