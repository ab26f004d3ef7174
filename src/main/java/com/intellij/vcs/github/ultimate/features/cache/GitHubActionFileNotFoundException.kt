/*
 * Reports a missing action file as a GitHub status error with status 404, keeping an optional
 * cause.
 */
package com.intellij.vcs.github.ultimate.features.cache

import org.apache.http.HttpStatus
import org.jetbrains.plugins.github.exceptions.GithubStatusCodeException

class GitHubActionFileNotFoundException(message: String, override val cause: Throwable? = null)
  : GithubStatusCodeException(message, null, HttpStatus.SC_NOT_FOUND)
