package com.intellij.kubernetes.editor.floatingToolbar

import com.intellij.ide.rpc.DocumentId
import com.intellij.ide.vfs.VirtualFileId
import com.intellij.kubernetes.frontend.FrontendKubernetesContext
import com.intellij.openapi.editor.impl.EditorId
import com.intellij.platform.project.ProjectId
import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.core.RpcFlow
import fleet.rpc.remoteApiDescriptor

/**
 * What the editor toolbar asks of the backend: the visibility setting it keeps, whether a file is a Kubernetes
 * manifest, and reloading or comparing the editor's content with the cluster.
 */
@Rpc
interface KubernetesFloatingToolbarRemoteApi : RemoteApi<Unit> {
  /**
   * A flow, so the frontend follows later changes as well as the current value.
   */
  suspend fun getVisibilityFlow(): RpcFlow<KubernetesFloatingToolbarVisibility>

  suspend fun setVisibility(visibility: KubernetesFloatingToolbarVisibility)

  suspend fun isToolbarApplicable(projectId: ProjectId, editorId: EditorId, documentId: DocumentId, fileId: VirtualFileId): Boolean

  /**
   * The context picks the cluster, and through its model, the namespace used for lookups.
   */
  suspend fun doReloadContent(projectId: ProjectId, fileId: VirtualFileId, documentId: DocumentId, context: FrontendKubernetesContext)

  suspend fun doCompareWithCluster(projectId: ProjectId, fileId: VirtualFileId, documentId: DocumentId, context: FrontendKubernetesContext)

  companion object {
    suspend fun getInstance(): KubernetesFloatingToolbarRemoteApi {
      // Resolves the backend's implementation registered by
      // KubernetesFloatingToolbarRemoteApiProvider.
      return RemoteApiProviderService.resolve(remoteApiDescriptor<KubernetesFloatingToolbarRemoteApi>())
    }
  }
}
