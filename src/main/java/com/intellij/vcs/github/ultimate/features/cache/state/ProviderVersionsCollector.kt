/*
 * Coroutine body that streams one provider's action names, drops nulls, and turns each name's
 * version flow into (name, version) pairs. Every pair is stored through
 * GitHubActionsCache.addVersion. flatMapMerge collects the version flows for different names
 * concurrently, so the order in which actions first enter the cache is not fixed. The final
 * collect is what drives the whole pipeline.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.vcs.github.ultimate.features.cache.providers.FilesProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalCoroutinesApi::class)
internal class ProviderVersionsCollector(
  private val provider: FilesProvider,
  private val cache: GitHubActionsCache,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    provider.fetchFileNames()
      .filterNotNull()
      .flatMapMerge { actionName ->
        provider.fetchFileVersions(actionName)
          .mapNotNull { version ->
            actionName to version
          }
      }
      .onEach { (actionName, version) ->
        LOG.debug("Processing action: $actionName version $version")
        cache.addVersion(actionName, version)
      }
      .collect()
  }
}
