/*
 * Project-level service whose only content is a coroutine scope supplied by the platform;
 * getInstance fetches it for a given project.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

@Service(Service.Level.PROJECT)
class KubernetesFloatingToolbarProjectService(val coroutineScope: CoroutineScope) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): KubernetesFloatingToolbarProjectService = project.service()
  }
}
