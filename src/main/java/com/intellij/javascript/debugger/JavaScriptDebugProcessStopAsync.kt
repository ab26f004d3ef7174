package com.intellij.javascript.debugger

/**
 * This is the suspending entry point for stopping. All the work happens in actualStop.
 */
internal suspend fun JavaScriptDebugProcess<*>.stopAsyncBody() {
  actualStop()
}
