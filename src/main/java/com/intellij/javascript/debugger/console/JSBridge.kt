/*
 * Declares operations addressed by integer node ids (navigate, expand with a callback id,
 * highlight, collapse, link clicks), plus stick-to-end updates and logging.
 */
package com.intellij.javascript.debugger.console

interface JSBridge {
  fun navigate(id: Int)
  fun expand(id: Int, callbackId: Int)
  fun highlight(id: Int)
  fun hideHighlight(id: Int)
  fun collapse(id: Int)
  fun messageNodeCallback(id: Int)
  fun updateStickToEnd(stickToEnd: Boolean)
  fun nodeLinkClick(id: Int)
  fun log(text: String?)
}
