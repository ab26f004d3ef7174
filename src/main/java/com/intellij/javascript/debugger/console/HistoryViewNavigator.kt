/*
 * Declares scrolling, stick-to-end and suspending text search with previous/next match selection
 * for a history view.
 */
package com.intellij.javascript.debugger.console

interface HistoryViewNavigator {
  fun scrollToEnd()
  var isStickToEnd: Boolean
  suspend fun findText(text: String, caseSensitive: Boolean): Boolean?
  fun selectPrevFindItem()
  fun selectNextFindItem()
}
