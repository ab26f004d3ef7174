/*
 * Project-level service that fronts the GitHub Actions cache. Queries for action names and
 * versions go to the cache state service, metadata lookups go to a resolver, and reloads go to a
 * cache loader. Each collaborator is looked up as a project service on every property access
 * rather than held in a field. Raw reference strings are checked to be non-empty and wrapped in
 * GitHubActionReference before being passed on. The async reload methods launch in the injected
 * coroutine scope and log failures instead of throwing them.
 */
package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.vcs.github.ultimate.features.cache.metadata.GitHubActionMetadata
import com.intellij.vcs.github.ultimate.features.cache.providers.LocalFilesProvider
import com.intellij.vcs.github.ultimate.features.cache.state.GitHubActionsCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException
import kotlin.sequences.Sequence

private val LOG = logger<GitHubActionsCatalog>()

@Service(Service.Level.PROJECT)
class GitHubActionsCatalog(val project: Project, private val coroutineScope: CoroutineScope) {
  private val stateService get() = project.service<GitHubActionsCache>()
  private val metadataResolver get() = project.service<GitHubActionMetadataResolver>()
  private val cacheLoader get() = project.service<GitHubActionCacheLoader>()
  private val fileManager get() = project.service<GitHubActionLocalFileManager>()

  fun getAllActions(): Sequence<GitHubActionName> = stateService.getAllActions()
  fun getVersions(actionName: GitHubActionName): Sequence<GitHubActionVersion> = stateService.getVersions(actionName)

  // Resets all three cache holders: the state service, the loader's cache and the local file
  // manager's cache.
  fun clearCache() {
    LOG.debug("Clearing GitHub Actions cache")
    stateService.reset()
    cacheLoader.clearCache()
    fileManager.clearCache()
  }


  /**
   * Resolves GitHub Action reference to metadata
   *
   * @param referenceString Raw reference string (full or truncated)
   * @return Resolved metadata or null if not found
   */
  @RequiresReadLock
  @Throws(IllegalArgumentException::class, GithubStatusCodeException::class)
  fun resolveActionMetadata(referenceString: String?): GitHubActionMetadata? {
    // A null or empty string fails here with IllegalArgumentException before any service is
    // touched, and past this check the compiler treats referenceString as non-null.
    require(!referenceString.isNullOrEmpty()) { "Reference String can not be empty" }

    return metadataResolver.resolve(GitHubActionReference(referenceString))
  }

  /**
   * Reloads metadata for specified GitHub Action
   *
   * @param referenceString GitHub Action reference (any variant, full or truncated)
   */
  @Throws(GithubStatusCodeException::class, IllegalArgumentException::class)
  internal suspend fun reloadActionData(referenceString: String?): GitHubActionMetadata? {
    require(!referenceString.isNullOrEmpty()) { "Reference String cannot be empty" }

    return cacheLoader.reloadActionData(GitHubActionReference(referenceString))
  }

  /**
   * Async variant of [reloadActionData] that launches a coroutine in the service's scope.
   *
   * @param reference GitHub Action reference
   */
  internal fun reloadActionDataAsync(reference: GitHubActionReference) {
    // The coroutine is fire-and-forget, so the caller gets no result, and any Exception from the
    // loader is logged at warn level rather than reaching the caller.
    coroutineScope.launch {
      try {
        cacheLoader.reloadActionData(reference)
      }
      catch (e: Exception) {
        LOG.warnWithDebug("Failed to reload action data async for ${reference.value}", e)
      }
    }
  }

  /**
   * Reloads cached data for the action referenced by the given local file.
   */
  internal fun reloadLocalActionEntry(virtualFile: VirtualFile) {
    coroutineScope.launch {
      val localFilesProvider = project.service<LocalFilesProvider>()
      // The local file's URL is turned into an action reference, so local action files are
      // reloaded through the same loader path as other references.
      val actionReference = localFilesProvider.constructFileReference(virtualFile.url)
      LOG.debug("Reloading local action file: $virtualFile, action reference is $actionReference")

      try {
        cacheLoader.reloadActionData(actionReference)
      }
      catch (e: Exception) {
        LOG.warnWithDebug("Failed to reload local action file: $virtualFile", e)
      }
    }
  }
}
