/*
 * Toolbar action that asks the backend to reload the editor's content from the cluster for the
 * selected Kubernetes context. update runs on a background thread. It hides the action when there
 * is no project, editor or file, or no known model for the context, and shows it disabled with
 * explanatory text when no context is selected. actionPerformed repeats the basic checks, saves
 * documents, logs usage and starts the remote call without waiting for it.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.clouds.kubernetes.frontend.i18n.KubernetesFrontendBundle
import com.intellij.ide.rpc.rpcId
import com.intellij.ide.vfs.rpcId
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.editor.floatingToolbar.KubernetesFloatingToolbarRemoteApi
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.kubernetes.view.ui.actions.getEditorEx
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch

class KubernetesFloatingToolbarReloadContentAction : DumbAwareAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    val presentation = e.getPresentation()
    val project = e.getProject()
    if (project == null) {
      presentation.setEnabledAndVisible(false)
      return
    }
    if (getEditorEx(e) == null) {
      presentation.setEnabledAndVisible(false)
      return
    }
    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
    if (virtualFile == null) {
      presentation.setEnabledAndVisible(false)
      return
    }

    val defaultActionName = KubernetesFrontendBundle.message("action.Kubernetes.Floating.Toolbar.ReloadContent.text")
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext
    // Unlike the other failed checks, this case stays visible so the user learns that a context
    // must be chosen first.
    if (currentContext == null) {
      // Current context is empty, let's show the action but grey it out.
      presentation.setText(KubernetesFrontendBundle.message(
        "floating.toolbar.set.current.cluster.to.perform.something.action.description",
        defaultActionName))
      presentation.setEnabled(false)
      presentation.setVisible(true)
      return
    }
    val apiModel = k8sApiProvider.findModel(currentContext)
    if (apiModel == null) {
      // The selected k8s context has no known api model.
      logger<KubernetesFloatingToolbarReloadContentAction>().trace("Cannot find k8s api model for the current context: $currentContext")
      presentation.setEnabledAndVisible(false)
      return
    }

    // Restores the default text and clears the description, since the no-context branch may have
    // replaced the text on the same presentation.
    presentation.setText(defaultActionName)
    presentation.description = null
    presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    // The context is read again here because it may change after update, and each missing value
    // ends the action silently.
    val k8sContext = k8sApiProvider.selectedContext ?: return
    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    val document = getEditorEx(e)?.document ?: return

    // Pending editor changes are written to disk before the backend is asked to reload.
    FileDocumentManager.getInstance().saveAllDocuments()

    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(
      e.project, "floating-toolbar.reload-content"
    )
    // Launched in the project service scope and not awaited, so the action returns at once and the
    // call outlives the event.
    KubernetesFloatingToolbarProjectService.getInstance(project).coroutineScope.launch {
      KubernetesFloatingToolbarRemoteApi.getInstance()
        .doReloadContent(project.projectId(), virtualFile.rpcId(), document.rpcId(), k8sContext)
    }
  }
}
