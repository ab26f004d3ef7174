package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.vcs.github.ultimate.features.cache.metadata.GitHubActionMetadata
import com.intellij.vcs.github.ultimate.features.cache.state.GitHubActionsCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException
import java.util.concurrent.ConcurrentHashMap

/**
 * The file-level logger of the loader, named after GitHubActionCacheLoader.
 */
private val LOG = logger<GitHubActionCacheLoader>()

/**
 * Loads an action's file into the cache (from the project for a local action, else from GitHub into the files
 * cache), records it in the cache's state and reads its metadata. Loads of the same reference that overlap share one
 * fetch.
 */
@Service(Service.Level.PROJECT)
internal class GitHubActionCacheLoader(val project: Project, private val coroutineScope: CoroutineScope) {
  private val loads = ConcurrentHashMap<String, Deferred<GitHubActionMetadata>>()

  private val stateService get() = project.service<GitHubActionsCache>()
  private val fileManager get() = project.service<GitHubActionLocalFileManager>()
  private val metadataResolver get() = project.service<GitHubActionMetadataResolver>()

  /** Cancels the loads under way and forgets them. */
  fun clearCache() {
    loads.values.forEach { it.cancel() }
    loads.clear()
  }

  /**
   * Drops what the cache holds for the action and loads it again.
   *
   * @return the metadata, or null when the action's file cannot be found (the failure is recorded in the cache)
   */
  @Throws(GithubStatusCodeException::class)
  suspend fun reloadActionData(actionReference: GitHubActionReference): GitHubActionMetadata? {
    fileManager.deleteFileFromCache(actionReference)
    stateService.deleteEntry(actionReference)

    val load = loads.computeIfAbsent(actionReference.value) { key ->
      coroutineScope.async(block = GitHubActionReload(this, key))
    }
    try {
      return load.await()
    }
    catch (e: GitHubActionFileNotFoundException) {
      LOG.debug("Action file not found for ${actionReference.value}: ${e.message}")
      return null
    }
    finally {
      loads.remove(actionReference.value, load)
    }
  }

  suspend fun doReloadActionData(actionReference: GitHubActionReference): GitHubActionMetadata {
    val (actionName, version) = actionReference.split()
    val fileUrl = try {
      fileManager.tryGetLocalFile(actionReference)
      ?: fileManager.saveFileAndGetUrl(actionReference,
                                       GitHubActionRemoteFileFetch(actionName.value, version.value, this)())
    }
    catch (e: GitHubActionFileNotFoundException) {
      stateService.registerActionFailureToFind(actionReference, e)
      throw e
    }
    stateService.registerActionFile(actionReference, fileUrl)
    stateService.addVersion(actionName, version)
    LOG.debug("Loaded ${actionReference.value} into $fileUrl")
    refreshOpenFiles()

    val file = checkNotNull(VirtualFileManager.getInstance().findFileByUrl(fileUrl)) { "No file at $fileUrl" }
    return metadataResolver.readMetadata(actionReference, file)
  }
}
