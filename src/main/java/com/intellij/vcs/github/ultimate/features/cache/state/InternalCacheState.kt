package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.XMap
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionVersion

/**
 * Internal cache state that is going to be persisted on disk
 *
 * @property actionsAndVersions global cache of github actions and their published versions
 */
class InternalCacheState(
  @XMap @OptionTag(converter = VersionsMapConverter::class) val actionsAndVersions: Map<GitHubActionName, Set<GitHubActionVersion>> = emptyMap(),
  @XMap val referenceAndResult: Map<String, FileUrlOrExceptionMessage> = emptyMap(),
)
