/*
 * Exception carrying a message and cause, reported as a GitHub status error with HTTP 500
 * (internal server error).
 */
package com.intellij.vcs.github.ultimate.features.cache

import org.apache.http.HttpStatus
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException

internal class GitHubRetriableInternalException(override val message: String, override val cause: Throwable?) :
  GithubStatusCodeException(message, HttpStatus.SC_INTERNAL_SERVER_ERROR)
