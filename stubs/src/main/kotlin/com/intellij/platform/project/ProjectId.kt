// Stand-in for the host platform: the id of a project across the RPC boundary.
package com.intellij.platform.project

import com.intellij.openapi.project.Project
import host.RpcIds

data class ProjectId(val id: Int) {
  fun findProjectOrNull(): Project? = RpcIds.find(id)
}

fun Project.projectId(): ProjectId = ProjectId(RpcIds.idOf(this))

fun Project.projectIdOrNull(): ProjectId? = if (isDisposed) null else projectId()

fun findProject(id: ProjectId): Project = id.findProjectOrNull() ?: error("no project $id")
