/*
 * Shortens long context and namespace names for display by keeping the start and end and joining
 * them with an ellipsis.
 */
package com.intellij.clouds.kubernetes.frontend.editor.floatingToolbar

import com.intellij.openapi.util.NlsSafe

const val CONTEXT_NAME_MAX_NAME_LENGTH: Int = 25
const val CONTEXT_NAME_SUFFIX_PREFIX_LENGTH: Int = 10
const val NAMESPACE_NAME_MAX_NAME_LENGTH: Int = 15
const val NAMESPACE_NAME_SUFFIX_PREFIX_LENGTH: Int = 6

@NlsSafe
fun shortenIfNeed(name: String, maxFullLength: Int, suffixPrefixLength: Int): String {
  if (name.length <= maxFullLength) return name
  // Example: a 30-character name with max 25 and part 10 becomes 10 chars, "…", and the last 10
  // chars, 21 in all.
  if (maxFullLength <= suffixPrefixLength * 2) {
    throw IllegalArgumentException("maxFullLength must be greater than suffixPrefixLength * 2")
  }
  val prefix = name.substring(0, suffixPrefixLength)
  val suffix = name.substring(name.length - suffixPrefixLength)
  return prefix + "…" + suffix
}
