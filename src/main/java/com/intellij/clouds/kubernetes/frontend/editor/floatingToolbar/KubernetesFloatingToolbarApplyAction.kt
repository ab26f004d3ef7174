/*
 * Floating toolbar action that sends the open file to the cluster of the selected Kubernetes
 * context. update hides it when there is no project, no file or no API model for that context, and
 * shows it disabled with a hint when no context is selected. actionPerformed repeats the context
 * and model lookups, saves all documents, logs a usage event and schedules the apply on the model.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.clouds.kubernetes.frontend.i18n.KubernetesFrontendBundle
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import java.util.function.Supplier

class KubernetesFloatingToolbarApplyAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation
    val project = e.project
    if (project == null) {
      presentation.setEnabledAndVisible(false)
      return
    }

    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
    if (virtualFile == null) {
      presentation.setEnabledAndVisible(false)
      return
    }

    // Disable the "Apply" action when there's no active cluster.

    val defaultActionName = KubernetesFrontendBundle.message("action.Kubernetes.Floating.Toolbar.Apply.text")
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext
    // The button stays visible but disabled, with text built from the default name, so it tells
    // the user to pick a cluster instead of vanishing.
    if (currentContext == null) {
      presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.set.current.cluster.to.perform.something.action.description", defaultActionName))
      presentation.isEnabled = false
      presentation.isVisible = true
      return
    }

    val apiModel = k8sApiProvider.findModel(currentContext)
    if (apiModel == null) {
      Logger.getInstance(KubernetesFloatingToolbarApplyAction::class.java).trace("Cannot find k8s api model for the current context: $currentContext")
      presentation.setEnabledAndVisible(false)
      return
    }

    // Text and description are reset here because the presentation can still carry the hint set by
    // an earlier update.
    presentation.setText(defaultActionName)
    // The cast selects the Supplier overload of setDescription.
    presentation.setDescription(null as Supplier<String?>?)
    presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext ?: return
    val apiModel = k8sApiProvider.findModel(currentContext) ?: return

    // Saving first writes unsaved edits to disk before the apply is scheduled.
    FileDocumentManager.getInstance().saveAllDocuments()

    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(e.project, "floating-toolbar.apply")
    apiModel.scheduleApply(listOf(virtualFile))
  }
}
