/*
 * Finds every file of the Dockerfile type in the project scope through FileTypeIndex, inside a
 * non-blocking read action that waits for smart mode. getDockerFiles runs it on the calling thread
 * but returns an empty list during indexing or for the default project. promiseDockerFiles hands
 * the same action to the application executor instead.
 */
package com.intellij.docker.dockerFile.search

import com.intellij.docker.DockerFileSearch
import com.intellij.docker.dockerFile.DockerFileType
import com.intellij.openapi.application.NonBlockingReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.AppExecutorUtil
import org.jetbrains.concurrency.CancellablePromise
import java.util.concurrent.Callable

class DockerFileSearchImpl : DockerFileSearch() {
  override fun getDockerFiles(project: Project): Collection<VirtualFile> {
    // The empty result during dumb mode lets callers get an answer at once rather than a lookup
    // that needs a finished index.
    return if (DumbService.isDumb(project)) {
      emptyList()
    }
    else if (project.isDefault) {
      emptyList()
    }
    else {
      listDockerFilesAction(project).executeSynchronously()
    }
  }

  /**
   * There is no dumb-mode check here, because inSmartMode defers the work until indexing finishes.
   */
  fun promiseDockerFiles(project: Project): CancellablePromise<Collection<VirtualFile>> = listDockerFilesAction(project)
    .submit(AppExecutorUtil.getAppExecutorService())

  companion object {
    private fun listDockerFilesAction(project: Project): NonBlockingReadAction<Collection<VirtualFile>> =
      ReadAction.nonBlocking(Callable<Collection<VirtualFile>> { FileTypeIndex.getFiles(DockerFileType.DOCKER_FILE_TYPE, GlobalSearchScope.projectScope(project)) } )
        .inSmartMode(project)
  }
}
