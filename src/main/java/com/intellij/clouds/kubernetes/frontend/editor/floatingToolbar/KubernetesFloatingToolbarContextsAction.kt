/*
 * Drives a floating-toolbar combo that shows the selected Kubernetes context and lets the user
 * switch it. update reads the project's FrontendKubernetesApiProvider to choose the label.
 * createPopup builds one action per configured context from the same provider. Choosing one writes
 * that context back through setContextToSettings, and the next update then reflects it. The action
 * holds no state of its own between calls.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.clouds.kubernetes.frontend.i18n.KubernetesFrontendBundle
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory

class KubernetesFloatingToolbarContextsAction : KubernetesFloatingToolbarExpandableComboAction() {

  /**
   * update only reads provider state, so it runs on the background update thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext
    // With no selected context, the combo is hidden when no contexts are configured at all.
    // Otherwise it stays enabled with a placeholder label, so the popup can still be opened to
    // pick one.
    if (currentContext == null) {
      val contexts = k8sApiProvider.configuredContexts
      if (contexts.isEmpty()) {
        e.presentation.isEnabledAndVisible = false
      } else {
        e.presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.current.cluster.not.set.expandable.combobox.action.text"), false)
        e.presentation.description = null
        e.presentation.isEnabledAndVisible = true
      }
      return
    }

    val fullName = currentContext.name
    // The label may be shortened, while the full name goes into the description, so it stays
    // available as the tooltip.
    val shortName = shortenIfNeed(fullName, CONTEXT_NAME_MAX_NAME_LENGTH, CONTEXT_NAME_SUFFIX_PREFIX_LENGTH)
    // Passing false keeps underscores in context names from being read as mnemonic markers.
    e.presentation.setText(shortName, false)
    e.presentation.description = fullName
    e.presentation.isEnabledAndVisible = true
  }

  override fun createPopup(event: AnActionEvent): JBPopup? {
    val project = event.project ?: return null
    val group = DefaultActionGroup()

    val contexts = FrontendKubernetesApiProvider.getInstance(project).configuredContexts
    // Returning null means no popup is shown when there is nothing to choose from.
    if (contexts.isEmpty()) {
      return null
    }
    for (context in contexts) {
      val action: AnAction = object : AnAction() {
        init {
          templatePresentation.setText(context.name, false)
        }

        override fun actionPerformed(e: AnActionEvent) {
          KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(e.project, "floating-toolbar.select-current-context")
          FrontendKubernetesApiProvider.getInstance(project).setContextToSettings(context)
        }
      }
      group.add(action)
    }
    val factory = JBPopupFactory.getInstance()
    return factory.createActionGroupPopup(null, group, event.dataContext,
                                          JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false,
                                          null, 10, null, null)
  }

}
