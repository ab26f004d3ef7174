package com.intellij.vcs.github.ultimate.features.cache.providers

import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion
import kotlinx.coroutines.flow.Flow

/**
 * A source of GitHub Actions for the catalog: the names of the actions it knows and the versions of each.
 */
interface FilesProvider {
  /**
   * Each known action name, without a version.
   */
  fun fetchFileNames(): Flow<GitHubActionName>

  /**
   * The versions of the named action; a local action has only the default.
   */
  fun fetchFileVersions(actionFullName: GitHubActionName): Flow<GitHubActionVersion>
}
