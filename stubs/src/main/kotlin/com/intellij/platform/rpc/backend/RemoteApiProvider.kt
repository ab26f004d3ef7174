// Stand-in for the host platform: the backend extension that serves remote API implementations.
package com.intellij.platform.rpc.backend

import com.intellij.openapi.extensions.ExtensionPointName
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor
import kotlin.reflect.KClass

interface RemoteApiProvider {
  fun Sink.remoteApis()

  class Sink {
    internal val apis = HashMap<KClass<*>, RemoteApi<*>>()

    fun <T : RemoteApi<Unit>> remoteApi(descriptor: RemoteApiDescriptor<T>, implementation: () -> T) {
      apis.getOrPut(descriptor.apiClass) { implementation() }
    }
  }

  companion object {
    val EP_NAME = ExtensionPointName<RemoteApiProvider>("com.intellij.platform.rpc.backend.remoteApiProvider")
  }
}
