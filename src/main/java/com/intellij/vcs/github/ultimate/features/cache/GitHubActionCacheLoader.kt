package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.diagnostic.logger

/**
 * Shared file-level logger for the cache package, named after GitHubActionCacheLoader.
 */
internal val LOG = logger<GitHubActionCacheLoader>()
