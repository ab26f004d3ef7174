package com.intellij.kubernetes.view.ui.actions

/**
 * An action that stands for one namespace, such as an entry of a namespace popup.
 */
interface KubernetesNamespaceAction {
  val namespace: String
}
