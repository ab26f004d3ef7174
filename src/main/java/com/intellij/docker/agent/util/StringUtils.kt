package com.intellij.docker.agent.util

/**
 * The text without the pair of single or double quotes around it, if it has one.
 */
fun unquote(text: String): String {
  // Both ends must hold the same quote: "a' is unchanged, and so is a lone quote.
  if (text.length >= 2 && (text[0] == '"' || text[0] == '\'') && text.last() == text[0]) return text.substring(1, text.length - 1)
  return text
}
