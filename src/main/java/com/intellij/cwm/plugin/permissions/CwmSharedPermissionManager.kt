/*
 * Keeps one project-wide permission model that starts at READ_ONLY. Each guest session gets its
 * own model, which copies the project level on the first request for that session and then changes
 * independently. PermissionsDialog reads the project model to show the level guests get.
 */
package com.intellij.cwm.plugin.permissions

import com.intellij.cwm.plugin.CodeWithMeBackendBundle
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import java.util.concurrent.ConcurrentHashMap

enum class CwmPermissionLevel { READ_ONLY, EDIT_FILES, FULL_ACCESS }

/**
 * The level is volatile, so a change made on one thread is seen by readers on others.
 */
class CwmPermissionModel(@Volatile var level: CwmPermissionLevel)

fun CwmPermissionModel.toStatisticsData(): String = level.name

/**
 * What guests may do: the project's permissions, which each guest gets a copy of when it joins.
 */
@Service(Service.Level.PROJECT)
class CwmSharedPermissionManager {
  private val projectModel = CwmPermissionModel(CwmPermissionLevel.READ_ONLY)
  /**
   * An entry is created on the first request for a session, and later calls return that same
   * model.
   */
  private val clientModels = ConcurrentHashMap<ClientProjectSession, CwmPermissionModel>()

  @Suppress("UNUSED_PARAMETER")
  fun getProjectPermissionModel(project: Project): CwmPermissionModel = projectModel

  /**
   * For example, if the project level is EDIT_FILES when a guest is first looked up, that guest
   * starts at EDIT_FILES. Later changes to the project level do not reach it.
   */
  fun getClientPermissionModel(session: ClientProjectSession): CwmPermissionModel =
    clientModels.getOrPut(session) { CwmPermissionModel(projectModel.level) }

  companion object {
    fun getInstance(project: Project): CwmSharedPermissionManager = project.service()
  }
}

/**
 * Shows the permissions guests get; the session starts only when the host confirms them.
 */
class PermissionsDialog(project: Project, @Suppress("unused") private val beforeSession: Boolean) : DialogWrapper(project) {
  private val model = CwmSharedPermissionManager.getInstance(project).getProjectPermissionModel(project)

  init {
    title = CodeWithMeBackendBundle.message("permissions.dialog.title")
  }

  /**
   * The dialog text shows the project level as it is when the dialog is described.
   */
  override fun describe(): String = CodeWithMeBackendBundle.message("permissions.dialog.text", model.level)
}
