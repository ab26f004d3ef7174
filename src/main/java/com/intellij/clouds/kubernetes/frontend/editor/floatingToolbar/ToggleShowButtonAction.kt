/*
 * Menu toggle for one visibility value. It shows as checked when the frontend setting equals that
 * value. Choosing it reports the change and stores the value, so a set of these with different
 * values behaves like radio items.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarVisibility
import com.intellij.kubernetes.editor.floatingToolbar.toPopupItemText
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareToggleAction

internal class ToggleShowButtonAction(private val visibility: KubernetesFloatingToolbarVisibility) : DumbAwareToggleAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  override fun update(e: AnActionEvent) {
    super.update(e)
    e.presentation.setText(visibility.toPopupItemText())
  }

  override fun isSelected(e: AnActionEvent) = visibility == KubernetesFloatingToolbarSettingsFrontend.getInstance().visibilityFlow.value

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    // Unchecking the current item does nothing, so the setting can only change when another value
    // is selected.
    if (!state) return
    reportVisibilityChangedViaFloatingToolbarContextMenu(visibility, e.project)
    KubernetesFloatingToolbarSettingsFrontend.getInstance().setVisibility(visibility)
  }
}
