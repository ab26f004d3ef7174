// Stand-in for the host platform: resolves a remote API to the backend implementation registered for it.
// Frontend and backend run in one process here, so the call goes straight to the implementation.
package com.intellij.platform.rpc

import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

object RemoteApiProviderService {
  private val sink by lazy {
    RemoteApiProvider.Sink().apply { RemoteApiProvider.EP_NAME.extensionList.forEach { with(it) { remoteApis() } } }
  }

  suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T {
    @Suppress("UNCHECKED_CAST")
    return sink.apis[descriptor.apiClass] as T? ?: error("no backend serves ${descriptor.apiClass.qualifiedName}")
  }
}
