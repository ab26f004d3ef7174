/*
 * Floating toolbar action that compares the open editor's file with the cluster of the selected
 * Kubernetes context. update hides it when there is no project, editor, file or API model, and
 * shows it disabled with a hint when no context is selected. actionPerformed collects the context,
 * file and document, saves all documents and logs usage. It then runs the remote comparison from a
 * coroutine in the project's floating toolbar service scope.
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
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.platform.project.projectId
import kotlinx.coroutines.launch
import java.util.function.Supplier

class KubernetesFloatingToolbarCompareWithClusterAction : DumbAwareAction() {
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

    // Without an editor there is no document to compare, so the action is hidden.
    val editorEx = getEditorEx(e)
    if (editorEx == null) {
      presentation.setEnabledAndVisible(false)
      return
    }

    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
    if (virtualFile == null) {
      presentation.setEnabledAndVisible(false)
      return
    }

    // Enable or disable the action based on the current cluster.

    val defaultActionName = KubernetesFrontendBundle.message("action.Kubernetes.Floating.Toolbar.CompareWithCluster.text")
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext
    // The action stays visible but disabled, with a hint naming it, so the user knows a cluster
    // must be selected first.
    if (currentContext == null) {
      presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.set.current.cluster.to.perform.something.action.description", defaultActionName))
      presentation.isEnabled = false
      presentation.isVisible = true
      return
    }

    val apiModel = k8sApiProvider.findModel(currentContext)
    if (apiModel == null) {
      Logger.getInstance(KubernetesFloatingToolbarReloadContentAction::class.java).trace("Cannot find k8s api model for the current context: $currentContext")
      presentation.setEnabledAndVisible(false)
      return
    }

    presentation.setText(defaultActionName)
    // This clears any hint left by an earlier update, and the cast picks the Supplier overload.
    presentation.setDescription(null as Supplier<String?>?)
    presentation.setEnabledAndVisible(true)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    // Unlike update, no API model lookup happens here: a selected context is all that is needed to
    // proceed.
    val k8sContext = k8sApiProvider.selectedContext ?: return
    val virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return
    val editorEx = getEditorEx(e) ?: return
    val document = editorEx.document

    // Unsaved edits are written to disk before the remote comparison is launched.
    FileDocumentManager.getInstance().saveAllDocuments()

    KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(e.project, "floating-toolbar.compare-with-cluster")

    val projectService = KubernetesFloatingToolbarProjectService.getInstance(project)
    // The comparison runs asynchronously in the service's coroutine scope, so actionPerformed
    // returns at once. The project, file and document are passed as RPC ids rather than as
    // objects.
    projectService.coroutineScope.launch {
      val api = KubernetesFloatingToolbarRemoteApi.getInstance()
      api.doCompareWithCluster(project.projectId(), virtualFile.rpcId(), document.rpcId(), k8sContext)
    }
  }
}
