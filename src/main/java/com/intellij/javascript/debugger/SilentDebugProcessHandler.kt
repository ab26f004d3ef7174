/*
 * A debug process handler that is destroyed silently, without prompting, when its console closes.
 */
package com.intellij.javascript.debugger

import com.intellij.xdebugger.DefaultDebugProcessHandler

class SilentDebugProcessHandler internal constructor() : DefaultDebugProcessHandler() {
  override fun isSilentlyDestroyOnClose() = true
}
