package com.intellij.vcs.github.ultimate.features.cache.state

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger

/**
 * Shared by all files in this package, logging under the GitHubActionsCache category.
 */
internal val LOG: Logger = logger<GitHubActionsCache>()
