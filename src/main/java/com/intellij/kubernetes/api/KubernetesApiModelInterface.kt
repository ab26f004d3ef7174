package com.intellij.kubernetes.api

import com.intellij.openapi.vfs.VirtualFile

/**
 * The cluster of one context as the IDE sees it: the namespace it works in and the operations on files.
 */
interface KubernetesApiModelInterface {
  /** The current namespace, or [ALL_NAMESPACES] for all of them. */
  val namespace: String

  fun getKnownNamespaces(): Collection<String>

  fun scheduleApply(files: List<VirtualFile>)

  fun scheduleDelete(files: List<VirtualFile>)

  fun scheduleSetNamespace(namespace: String)

  companion object {
    // A marker rather than a namespace name. KubernetesApiModel falls back to "default" while it
    // is selected.
    const val ALL_NAMESPACES: String = "Kubernetes.All.Namespaces.Label"
  }
}
