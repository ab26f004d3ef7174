/*
 * Defines an RPC contract: a caller resolves it with getInstance, reads batches of pending
 * installation requests from the flow, and then reports each outcome.
 */
package com.intellij.llmInstaller.shared

import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.core.RpcFlow
import fleet.rpc.remoteApiDescriptor

@Rpc
interface LlmInstallerPluginSyncApi : RemoteApi<Unit> {

  /**
   * Open a flow of pending installation requests.
   */
  suspend fun getSyncRequests(): RpcFlow<List<LlmInstallerPluginInstallationRequest>>

  /**
   * requestId should match a request received from getSyncRequests.
   */
  suspend fun reportSyncComplete(requestId: String, result: LlmInstallerPluginSyncResult)

  companion object {
    suspend fun getInstance(): LlmInstallerPluginSyncApi {
      // Looks up the remote implementation through the platform's provider service.
      return RemoteApiProviderService.resolve(remoteApiDescriptor<LlmInstallerPluginSyncApi>())
    }
  }
}
