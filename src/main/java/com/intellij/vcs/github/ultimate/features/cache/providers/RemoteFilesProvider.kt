package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName

/** How long fetching one action file may take, in milliseconds. */
const val DEFAULT_FETCH_TIMEOUT_MS: Long = 30_000

/**
 * Actions published on GitHub servers: their names and versions, and their files.
 */
interface RemoteFilesProvider : FilesProvider {
  /**
   * Fetches the action's file (its `action.yml`, or the workflow file the name points to) at the version.
   *
   * @throws com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException when no server has it
   */
  suspend fun resolveActionFile(actionName: GitHubActionName, actionVersion: String, timeout: Long = DEFAULT_FETCH_TIMEOUT_MS): VirtualFile?
}
