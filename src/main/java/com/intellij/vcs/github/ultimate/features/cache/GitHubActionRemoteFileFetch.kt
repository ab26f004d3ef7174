/*
 * Fetches an action's file at one version from the project's remote files provider; the loader
 * calls it only when no local file exists, and a missing file becomes a not-found error.
 */
package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.vcs.github.ultimate.features.cache.providers.RemoteFilesProvider

/**
 * Logs under the loader's category.
 */
private val LOG = logger<GitHubActionCacheLoader>()

internal class GitHubActionRemoteFileFetch(
  private val actionName: String,
  private val version: String,
  private val loader: GitHubActionCacheLoader,
) : suspend () -> VirtualFile {
  override suspend fun invoke(): VirtualFile {
    LOG.debug("Fetching file for $actionName@$version")
    return loader.project.service<RemoteFilesProvider>().resolveActionFile(GitHubActionName(actionName), version)
           ?: throw GitHubActionFileNotFoundException("No file for $actionName@$version")
  }
}
