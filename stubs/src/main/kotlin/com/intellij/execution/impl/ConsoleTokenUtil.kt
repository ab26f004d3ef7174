// Stand-in for the host platform: console text helpers.
package com.intellij.execution.impl

object ConsoleTokenUtil {
  /** Applies backspaces: each one removes the character before it. */
  @JvmStatic
  fun normalizeBackspaceCharacters(text: StringBuilder) {
    var i = text.indexOf("\b")
    while (i >= 0) {
      if (i > 0) {
        text.delete(i - 1, i + 1)
        i--
      }
      else text.deleteCharAt(0)
      i = text.indexOf("\b", maxOf(i, 0))
    }
  }
}
