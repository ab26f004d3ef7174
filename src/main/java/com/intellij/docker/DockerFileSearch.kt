package com.intellij.docker

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * Finds the project's Dockerfiles; an application service.
 */
abstract class DockerFileSearch {
  /**
   * Returns a collection, so callers should assume no order.
   */
  abstract fun getDockerFiles(project: Project): Collection<VirtualFile>
}
