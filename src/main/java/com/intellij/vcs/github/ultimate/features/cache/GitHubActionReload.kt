package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.vcs.github.ultimate.features.cache.metadata.GitHubActionMetadata
import kotlinx.coroutines.CoroutineScope

/**
 * Reloads the action data for key, read as a reference, through the loader.
 */
internal class GitHubActionReload(
  private val loader: GitHubActionCacheLoader,
  private val key: String?,
) : suspend (CoroutineScope) -> GitHubActionMetadata {
  override suspend fun invoke(scope: CoroutineScope): GitHubActionMetadata {
    // The key must be non-null here; a null key throws NullPointerException when the reload runs,
    // not when it is built.
    return loader.doReloadActionData(GitHubActionReference(key!!))
  }
}
