package com.intellij.vcs.github.ultimate.features.cache

import com.intellij.openapi.util.text.StringUtil

/**
 * A reference to a GitHub Action as written after `uses:`: `owner/repo[/path]@version`, a reusable workflow file
 * `owner/repo/path/file.yml@version`, or a local `./path` without a version.
 */
data class GitHubActionReference(val value: String) {
  /**
   * The action's name and its version; a reference without "@" gets [DEFAULT_ACTION_VERSION].
   * Quotes and surrounding spaces are dropped, as in [isLocalAction].
   */
  fun split(): Pair<GitHubActionName, GitHubActionVersion> {
    // Trimming again after unquoting also drops spaces that were inside the quotes.
    val ref = StringUtil.unquoteString(value.trim()).trim()
    // The split is at the last "@". "actions/checkout@v4" gives "actions/checkout" and "v4";
    // "./local" gives "./local" and the default version.
    return GitHubActionName(ref.substringBeforeLast("@")) to GitHubActionVersion(ref.substringAfterLast("@", DEFAULT_ACTION_VERSION))
  }

  override fun toString(): String = value
}
