/*
 * Formats localized JavaScript debugger messages from messages.JSDebuggerBundle; parameters may be
 * null.
 */
package com.intellij.javascript.debugger

import com.intellij.DynamicBundle

object JSDebuggerBundle : DynamicBundle("messages.JSDebuggerBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any?): String = getMessage(key, *params)
}
