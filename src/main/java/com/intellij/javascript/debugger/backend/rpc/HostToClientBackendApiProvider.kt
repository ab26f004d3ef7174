/*
 * Registers the backend implementation of the host-to-client communication API with the RPC layer.
 * The factory lambda builds a new BackendHostToClientCommunicationApi on each call.
 */
package com.intellij.javascript.debugger.backend.rpc

import com.intellij.javascript.debugger.common.rpc.HostToClientCommunicationApi
import com.intellij.platform.rpc.backend.RemoteApiProvider
import fleet.rpc.remoteApiDescriptor

@Suppress("EXPERIMENTAL_API_USAGE")
internal class HostToClientBackendApiProvider : RemoteApiProvider {
  override fun RemoteApiProvider.Sink.remoteApis() {
    remoteApi(remoteApiDescriptor<HostToClientCommunicationApi>()) {
      BackendHostToClientCommunicationApi()
    }
  }
}
