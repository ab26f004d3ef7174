/*
 * Project-level service owning one CwmConnectionManagerImpl for its project, created with the
 * service's lifetime so the manager shares that lifetime.
 */
package com.intellij.cwm.connection.backend

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.LifetimedService

@Service(Service.Level.PROJECT)
class CwmConnectionManagerHolder(project: Project) : LifetimedService() {
  val connectionManager = CwmConnectionManagerImpl(project, serviceLifetime)

  companion object {
    fun getInstance(project: Project): CwmConnectionManagerHolder = project.service()
  }
}
