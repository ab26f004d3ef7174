/*
 * Deletes, from the currently selected Kubernetes context, the cluster resources described by the
 * file open in the editor. update decides visibility from three checks made in order: a project, a
 * virtual file, and a selected context that has an API model. actionPerformed repeats the provider
 * lookups and then passes the file to the model's scheduleDelete.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.clouds.kubernetes.frontend.i18n.KubernetesFrontendBundle
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction

class KubernetesFloatingToolbarDeleteAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val presentation = e.presentation

    val project = e.project
    if (project == null) {
      presentation.isEnabledAndVisible = false
      return
    }

    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
    if (virtualFile == null) {
      presentation.isEnabledAndVisible = false
      return
    }

    val defaultActionName = KubernetesFrontendBundle.message("action.Kubernetes.Floating.Toolbar.Delete.text")
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)

    val currentContext = k8sApiProvider.selectedContext
    // Without a selected context, the action stays visible but disabled. Its text tells the user
    // to set a cluster first, with the normal action name inserted into that message.
    if (currentContext == null) {
      presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.set.current.cluster.to.perform.something.action.description", defaultActionName))
      presentation.isEnabled = false
      presentation.isVisible = true
      return
    }

    val apiModel = k8sApiProvider.findModel(currentContext)
    // A context whose model cannot be found hides the action entirely, and the miss is only traced
    // in the log.
    if (apiModel == null) {
      logger<KubernetesFloatingToolbarDeleteAction>().trace("Cannot find k8s api model for the current context: $currentContext")
      presentation.isEnabledAndVisible = false
      return
    }

    presentation.setText(defaultActionName)
    presentation.description = null
    presentation.isEnabledAndVisible = true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)

    val currentContext = k8sApiProvider.selectedContext ?: return
    val apiModel = k8sApiProvider.findModel(currentContext) ?: return

    // Unsaved editor changes are written to disk before the file is passed on. This save runs even
    // if the file lookup on the next step then returns early.
    FileDocumentManager.getInstance().saveAllDocuments()

    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(e.project, "floating-toolbar.delete")
    apiModel.scheduleDelete(listOf(virtualFile))
  }

}
