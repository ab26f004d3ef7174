/*
 * Coroutine action that clears the debug process's console printer whenever it is invoked within a
 * scope.
 */
package com.jetbrains.debugger.wip

import kotlinx.coroutines.CoroutineScope

internal class ClearConsole(private val process: ChromeDebugProcess) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    process.consolePrinter.clear()
  }
}
