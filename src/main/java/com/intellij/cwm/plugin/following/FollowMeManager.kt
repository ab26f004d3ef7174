package com.intellij.cwm.plugin.following

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.RdUserId
import com.jetbrains.codeWithMe.model.RdUserModel

/**
 * When the client has no session in this project, the id's value stands in as the name, so getUser
 * never returns null.
 */
@Service(Service.Level.PROJECT)
class FollowMeManager(private val project: Project) {
  /** The user a client stands for in the project: its id and the name it joined with. */
  fun getUser(clientId: ClientId): RdUserModel =
    RdUserModel(RdUserId(clientId.value), ClientSessionsManager.getProjectSession(project, clientId)?.appSession?.name ?: clientId.value)

  companion object {
    fun getInstance(project: Project): FollowMeManager = project.service()
  }
}
