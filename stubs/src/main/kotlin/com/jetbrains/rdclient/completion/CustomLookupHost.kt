// Stand-in for the remote-development client: whether the lookup of the project's editors is still being filled.
package com.jetbrains.rdclient.completion

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.flow.MutableStateFlow

@Service(Service.Level.PROJECT)
class CustomLookupHost {
  val lookupCalculating: MutableStateFlow<Boolean> = MutableStateFlow(false)

  companion object {
    fun getInstance(project: Project): CustomLookupHost = project.getService(CustomLookupHost::class.java)
  }
}
