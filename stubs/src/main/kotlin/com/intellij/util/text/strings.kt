// Stand-in for the host platform: string helpers.
package com.intellij.util.text

/** Null for an empty string (and, with [nullizeSpaces], a blank one). */
fun String?.nullize(nullizeSpaces: Boolean = false): String? = if (this == null || isEmpty() || nullizeSpaces && isBlank()) null else this
