/*
 * Serves the editor toolbar's RPC calls on the backend. Visibility is read and written through the
 * application-level settings flow, and applicability comes from the file extension and the parsed
 * document text. Reload and compare both start from clusterView, which fetches each resource's
 * cluster version by target namespace, kind and name, and keeps that list aligned with the
 * resources by index. Reload writes the merged YAML back into the document on the EDT, while
 * compare opens a diff of the document against the cluster versions.
 */
package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.diff.DiffContentFactory
import com.intellij.diff.DiffManager
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.api.KubernetesApiModel
import com.intellij.kubernetes.api.KubernetesManifests
import com.intellij.kubernetes.frontend.FrontendKubernetesApiProvider
import com.intellij.kubernetes.frontend.FrontendKubernetesContext
import com.intellij.kubernetes.i18n.KubernetesBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.openapi.project.Project
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.core.RpcFlow
import fleet.rpc.remoteApiDescriptor
import host.KubernetesCluster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The backend side of the editor toolbar.
 */
internal class KubernetesFloatingToolbarRemoteApiImpl : KubernetesFloatingToolbarRemoteApi {
  /**
   * Returns the settings service's state flow itself, so a value written by setVisibility is what
   * collectors of this flow see next.
   */
  override suspend fun getVisibilityFlow(): RpcFlow<KubernetesFloatingToolbarVisibility> =
    KubernetesFloatingToolbarSettingsBackend.getInstance().visibility

  override suspend fun setVisibility(visibility: KubernetesFloatingToolbarVisibility) {
    KubernetesFloatingToolbarSettingsBackend.getInstance().visibility.value = visibility
  }

  /** A YAML file holding at least one resource (a document with apiVersion and kind) is a manifest. */
  override suspend fun isToolbarApplicable(projectId: ProjectId, editorId: EditorId, documentId: DocumentId, fileId: VirtualFileId): Boolean {
    val file = fileId.virtualFile() ?: return false
    val document = documentId.document() ?: return false
    // The extension test runs first, so only YAML files are parsed. It is case-sensitive:
    // deploy.yml holding one document with apiVersion and kind passes, while deploy.YAML does not.
    return file.extension in YAML_EXTENSIONS && KubernetesManifests.resources(document.text).isNotEmpty()
  }

  override suspend fun doReloadContent(projectId: ProjectId, fileId: VirtualFileId, documentId: DocumentId, context: FrontendKubernetesContext) {
    val (_, document, _, resources, clusterVersions) = clusterView(projectId, documentId, context) ?: return
    // Also true for a document with no resources. Without this return, the document would be
    // rewritten from its own parsed resources, which drops its comments and formatting, even
    // though nothing came from the cluster.
    if (clusterVersions.all { it == null }) {
      logger<KubernetesFloatingToolbarRemoteApiImpl>().warn("None of the resources is on the cluster of ${context.name}")
      return
    }
    // Pairs the lists by index, taking the cluster version where there is one. For example, editor
    // [A, B] with cluster [A', null] gives A' and then B, joined by ---.
    val text = KubernetesManifests.toYaml(resources.zip(clusterVersions) { editor, cluster -> cluster ?: editor })
    // The document is only written from the EDT, and setText replaces its whole text.
    withContext(Dispatchers.EDT) { document.setText(text) }
  }

  override suspend fun doCompareWithCluster(projectId: ProjectId, fileId: VirtualFileId, documentId: DocumentId, context: FrontendKubernetesContext) {
    val (project, document, model, _, clusterVersions) = clusterView(projectId, documentId, context) ?: return
    val file = fileId.virtualFile() ?: return
    val contents = DiffContentFactory.getInstance()
    // The right side holds only the resources the cluster has, so those it lacks are left out
    // rather than marked.
    DiffManager.getInstance().showDiff(project, SimpleDiffRequest(
      KubernetesBundle.message("floating.toolbar.compare.with.cluster.title", file.name),
      contents.create(project, document.text),
      contents.create(project, KubernetesManifests.toYaml(clusterVersions.filterNotNull())),
      KubernetesBundle.message("floating.toolbar.compare.with.cluster.editor"),
      KubernetesBundle.message("floating.toolbar.compare.with.cluster.cluster", context.name, model.namespace),
    ))
  }

  /** The document with the cluster's version of each of its resources, null for those the cluster doesn't have. */
  private data class ClusterView(val project: Project, val document: Document, val model: KubernetesApiModel,
                                 val resources: List<Map<String, Any?>>, val clusterVersions: List<Map<String, Any?>?>)

  /**
   * Null when the project, the document or a KubernetesApiModel for the context is missing.
   * findModel gives null for a context not in kubeconfig. A resource without a name gets null
   * without any cluster request, so it counts as absent.
   */
  private fun clusterView(projectId: ProjectId, documentId: DocumentId, context: FrontendKubernetesContext): ClusterView? {
    val project = projectId.findProjectOrNull() ?: return null
    val document = documentId.document() ?: return null
    val model = FrontendKubernetesApiProvider.getInstance(project).findModel(context) as? KubernetesApiModel ?: return null
    val cluster = KubernetesCluster.forContext(context.name)
    val resources = KubernetesManifests.resources(document.text)
    return ClusterView(project, document, model, resources, resources.map { resource ->
      KubernetesManifests.name(resource)?.let { cluster.get(model.targetNamespace(resource), KubernetesManifests.kind(resource), it) }
    })
  }

  private companion object {
    /**
     * Matched against VirtualFile.extension as it is, so .YML or .YAML do not match.
     */
    val YAML_EXTENSIONS = setOf("yaml", "yml")
  }
}

/**
 * The factory lambda creates the implementation, which holds no state of its own.
 */
internal class KubernetesFloatingToolbarRemoteApiProvider : RemoteApiProvider {
  override fun RemoteApiProvider.Sink.remoteApis() {
    remoteApi(remoteApiDescriptor<KubernetesFloatingToolbarRemoteApi>()) { KubernetesFloatingToolbarRemoteApiImpl() }
  }
}
