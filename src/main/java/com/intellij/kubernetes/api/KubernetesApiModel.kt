/*
 * Backs one kubeconfig context with a model that keeps a current namespace. It applies or deletes,
 * in jobs launched on the caller's scope, each resource parsed from the given files' document
 * text. The cluster handle is looked up by context name on each use. Each resource's namespace
 * comes from targetNamespace, which the toolbar's reload and compare code also calls.
 */
package com.intellij.kubernetes.api

import com.intellij.kubernetes.api.KubernetesApiModelInterface.Companion.ALL_NAMESPACES
import com.intellij.kubernetes.frontend.FrontendKubernetesContext
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.VirtualFile
import host.KubernetesCluster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The model of one context's cluster: it starts in the context's namespace and applies or deletes the resources of
 * files there, in the background.
 */
internal class KubernetesApiModel(private val context: FrontendKubernetesContext, private val coroutineScope: CoroutineScope) :
  KubernetesApiModelInterface {
  /**
   * Launched jobs read this while scheduleSetNamespace may change it. A job reads it for each
   * resource, so a change during a job affects the resources still to come.
   */
  @Volatile
  override var namespace: String = context.namespace ?: DEFAULT_NAMESPACE
    private set

  private val cluster: KubernetesCluster
    get() = KubernetesCluster.forContext(context.name)

  override fun getKnownNamespaces(): Collection<String> = cluster.namespaces()

  override fun scheduleApply(files: List<VirtualFile>) {
    coroutineScope.launch {
      for (resource in files.flatMap(::resources)) cluster.apply(targetNamespace(resource), resource)
    }
  }

  override fun scheduleDelete(files: List<VirtualFile>) {
    coroutineScope.launch {
      for (resource in files.flatMap(::resources)) {
        // A resource without metadata.name is skipped here, since delete needs a name, while apply
        // takes it as it is.
        val name = KubernetesManifests.name(resource) ?: continue
        cluster.delete(targetNamespace(resource), KubernetesManifests.kind(resource), name)
      }
    }
  }

  override fun scheduleSetNamespace(namespace: String) {
    this.namespace = namespace
  }

  /** The resource's own namespace, else the model's; with all namespaces shown, the default one. */
  fun targetNamespace(resource: Map<String, Any?>): String =
    KubernetesManifests.namespace(resource) ?: namespace.takeIf { it != ALL_NAMESPACES } ?: DEFAULT_NAMESPACE

  private fun resources(file: VirtualFile): List<Map<String, Any?>> =
    KubernetesManifests.resources(FileDocumentManager.getInstance().getDocument(file)?.text.orEmpty())

  companion object {
    const val DEFAULT_NAMESPACE: String = "default"
  }
}
