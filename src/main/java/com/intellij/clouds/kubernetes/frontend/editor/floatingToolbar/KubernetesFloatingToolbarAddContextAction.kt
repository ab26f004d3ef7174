/*
 * Offers the floating toolbar's combo for adding Kubernetes contexts. It is shown only while the
 * project has neither a selected context nor any configured context. Clicking it logs a usage
 * event and opens the Kubernetes.AddContexts action group as a popup.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory

class KubernetesFloatingToolbarAddContextAction : KubernetesFloatingToolbarExpandableComboAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }

    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    // Both conditions must hold, so once any context is configured the combo is hidden, even if
    // none is selected.
    e.presentation.setEnabledAndVisible(k8sApiProvider.selectedContext == null && k8sApiProvider.configuredContexts.isEmpty())
  }

  override fun createPopup(event: AnActionEvent): JBPopup {
    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(event.project, "floating-toolbar.add-context")

    // The cast throws if that id is not registered as a DefaultActionGroup.
    val group = ActionManager.getInstance().getAction("Kubernetes.AddContexts") as DefaultActionGroup
    // Items are picked by mnemonic, false leaves out disabled actions, and 10 caps the rows shown
    // at once.
    return JBPopupFactory.getInstance().createActionGroupPopup(
      null,
      group,
      event.dataContext,
      JBPopupFactory.ActionSelectionAid.MNEMONICS,
      false,
      null,
      10,
      null,
      null
    )
  }
}
