/*
 * Backs the floating-toolbar namespace combo for the selected context's API model. update labels
 * the combo with the model's current namespace, shows a disabled placeholder when no context or
 * model is available, and hides the combo only when no contexts are configured. createPopup loads
 * the model's known namespaces, puts an all-namespaces entry and a separator on top, and lists the
 * rest with favorites first. Each entry is a small action that logs usage and calls
 * scheduleSetNamespace on the model captured when the popup was built.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.clouds.kubernetes.frontend.i18n.KubernetesFrontendBundle
import com.intellij.kubernetes.KubernetesUsageTriggerCollector
import com.intellij.kubernetes.api.KubernetesApiGlobalPersistence
import com.intellij.kubernetes.api.KubernetesApiModelInterface
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.kubernetes.view.ui.actions.KubernetesNamespaceAction
import com.intellij.kubernetes.view.ui.actions.KubernetesNamespacesActionPopup
import com.intellij.kubernetes.view.ui.actions.computeWithProgressIcon
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.popup.ActionPopupOptions
import java.util.Comparator

/**
 * Drop-down action that displays the list of namespaces for the current Kubernetes cluster.
 * Selecting a namespace from the list schedules it to be set on the cluster's API model.
 */
class KubernetesFloatingToolbarNamespacesAction : KubernetesFloatingToolbarExpandableComboAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val project = e.project
    if (project == null) {
      e.presentation.isEnabledAndVisible = false
      return
    }

    val k8sApiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = k8sApiProvider.selectedContext
    // Unlike the contexts combo, the placeholder here is disabled, because a namespace can only be
    // picked once a context is selected.
    if (currentContext == null) {
      val contexts = k8sApiProvider.configuredContexts
      if (contexts.isEmpty()) {
        e.presentation.isEnabledAndVisible = false
      } else {
        e.presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.namespace.placeholder.combobox.action.text"))
        e.presentation.description = null
        e.presentation.isEnabled = false
        e.presentation.isVisible = true
      }
      return
    }

    val apiModel = k8sApiProvider.findModel(currentContext)
    if (apiModel == null) {
      e.presentation.setText(KubernetesFrontendBundle.message("floating.toolbar.namespace.placeholder.combobox.action.text"))
      e.presentation.description = null
      e.presentation.isEnabled = false
      e.presentation.isVisible = true
      return
    }

    val fullName = apiModel.namespace
    // The possibly shortened name becomes the label and the full name the description.
    val shortName = shortenIfNeed(fullName, NAMESPACE_NAME_MAX_NAME_LENGTH, NAMESPACE_NAME_SUFFIX_PREFIX_LENGTH)
    e.presentation.setText(shortName)
    e.presentation.description = fullName
    e.presentation.isEnabledAndVisible = true
  }

  override fun createPopup(event: AnActionEvent): JBPopup? {
    val project = event.project ?: return null
    val group = DefaultActionGroup()

    val apiProvider = FrontendKubernetesApiProvider.getInstance(project)
    val currentContext = apiProvider.selectedContext
    val apiModel = apiProvider.findModel(currentContext)
    if (apiModel == null) {
      logger<KubernetesFloatingToolbarNamespacesAction>().warn("Cannot find k8s api model for the current context: $currentContext")
      return null
    }

    // The namespace list comes from getKnownNamespaces, run through computeWithProgressIcon for
    // this event.
    val namespaces = computeWithProgressIcon(event) {
      apiModel.getKnownNamespaces()
    }

    // The all-namespaces entry uses the fixed key string as its namespace value. That is why the
    // same string is removed from the fetched list below, so it does not appear twice.
    val allNsAction = KubernetesFloatingToolbarNamespaceAction(apiModel, "Kubernetes.All.Namespaces.Label", KubernetesBundle.message("action.Kubernetes.AllNamespaces.text"))
    group.add(allNsAction)
    group.addSeparator()

    val favorites = KubernetesApiGlobalPersistence.getInstance().favoriteNamespaces
    // Favorites sort first because true orders above false in descending order, and names then
    // sort naturally. For example, with favorite prod, the list dev, prod, alpha becomes prod,
    // alpha, dev.
    val comparator = compareByDescending<String> { it in favorites }.thenComparing(Comparator.naturalOrder())
    namespaces
      .minus("Kubernetes.All.Namespaces.Label")
      .sortedWith(comparator)
      .forEach {namespace ->
        val action = KubernetesFloatingToolbarNamespaceAction(apiModel, namespace, namespace)
        group.add(action)
      }

    // The popup uses speed search and a row count of ten.
    return KubernetesNamespacesActionPopup(event, null, group, ActionPopupOptions.forAid(
      JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false, 10, null))
  }

  /**
   * Exposes its namespace through KubernetesNamespaceAction while keeping separate display text,
   * so the all-namespaces entry can show a localized label instead of its key.
   */
  private class KubernetesFloatingToolbarNamespaceAction(
    private val apiModel: KubernetesApiModelInterface,
    override val namespace: String,
    actionText: String
  ) : AnAction(actionText), KubernetesNamespaceAction {

    override fun actionPerformed(e: AnActionEvent) {
      KubernetesUsageTriggerCollector.FLOATING_TOOLBAR_ACTION_TRIGGERED_EVENT.log(e.project, "floating-toolbar.select-namespace")
      apiModel.scheduleSetNamespace(namespace)
    }

  }

}
