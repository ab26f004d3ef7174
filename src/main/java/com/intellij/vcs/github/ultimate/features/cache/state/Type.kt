/*
 * Marks whether a cached reference entry holds a file URL or a failure message.
 */
package com.intellij.vcs.github.ultimate.features.cache.state

enum class Type {
  FILE,
  EXCEPTION,
}
