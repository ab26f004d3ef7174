/*
 * Describes console text by position: runs of one ANSI style, and runs that either hold a found
 * URL or hold none. Each run reports the offset just past it, so runs can be cut and lined up
 * against each other.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleViewContentType

/** A run of text with one ANSI style, starting at [startPos] of the text without escapes. */
internal data class AnsiFragment(val startPos: Int, val text: String, val contentType: ConsoleViewContentType) {
  val untilPos: Int get() = startPos + text.length

  /**
   * The cut position pos is absolute and must lie within startPos..untilPos. E.g. startPos 10,
   * text "abcdef", pos 13 gives "abc" at 10 and "def" at 13.
   */
  fun split(pos: Int): Pair<AnsiFragment, AnsiFragment> =
    AnsiFragment(startPos, text.substring(0, pos - startPos), contentType) to AnsiFragment(pos, text.substring(pos - startPos), contentType)
}

internal sealed interface UrlFragment {
  val untilPos: Int
}

internal class NoUrlFragment(val pos: Int, val text: String) : UrlFragment {
  override val untilPos: Int get() = pos + text.length
}

internal class HasUrlFragment(val url: Filter.ResultItem) : UrlFragment {
  override val untilPos: Int get() = url.highlightEndOffset
}
