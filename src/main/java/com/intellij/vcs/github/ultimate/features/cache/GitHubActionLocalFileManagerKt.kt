package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.diagnostic.Logger

/**
 * Shared by the whole package; messages appear under GitHubActionLocalFileManager's name.
 */
internal val LOG: Logger = Logger.getInstance(GitHubActionLocalFileManager::class.java)
