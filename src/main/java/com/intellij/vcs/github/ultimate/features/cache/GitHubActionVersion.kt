package com.intellij.vcs.github.ultimate.features.cache

import java.math.BigInteger

/**
 * A version of a GitHub Action: a tag or branch such as `v4`, `v4.1.2` or `main`.
 * Versions compare as versions: a leading "v" is skipped and the parts between dots and dashes compare as numbers
 * where both are numbers (so `v1.10` comes after `v1.9`), else as text; a version that is the start of another comes
 * first. Only equal values compare as equal.
 */
data class GitHubActionVersion(val value: String) : Comparable<GitHubActionVersion> {
  private val parts: List<String>
    get() = value.removePrefix("v").removePrefix("V").split('.', '-', '+')

  override fun compareTo(other: GitHubActionVersion): Int {
    val mine = parts
    val theirs = other.parts
    for (i in 0 until minOf(mine.size, theirs.size)) {
      val a = mine[i].toBigIntegerOrNull()
      val b = theirs[i].toBigIntegerOrNull()
      // Mixed parts compare as text, so "10" comes before "rc", because digits sort before
      // letters.
      val result = if (a != null && b != null) a.compareTo(b) else mine[i].compareTo(theirs[i])
      if (result != 0) return result
    }
    // When one version is the start of the other, the shorter comes first: "v1" comes before
    // "v1.0".
    if (mine.size != theirs.size) return mine.size.compareTo(theirs.size)
    // "v1" and "1" have equal parts. Comparing the raw values keeps 0 for equal values only, so
    // comparison agrees with equals.
    return value.compareTo(other.value)
  }

  override fun toString(): String = value

  /**
   * BigInteger lets numeric parts longer than a Long compare without overflow.
   */
  private fun String.toBigIntegerOrNull(): BigInteger? = if (isNotEmpty() && all { it.isDigit() }) BigInteger(this) else null
}
