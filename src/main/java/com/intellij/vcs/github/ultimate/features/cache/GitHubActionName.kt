package com.intellij.vcs.github.ultimate.features.cache

/**
 * The name of a GitHub Action without its version: `owner/repo[/path]`, or `./path` for an action of the project.
 */
data class GitHubActionName(val value: String) {
  /**
   * The bare value is returned, so templates and messages show the name as written.
   */
  override fun toString(): String = value
}
