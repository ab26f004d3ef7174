/*
 * A suspend function that starts the browser from its command line. If starting fails, it logs the
 * error and returns null instead of throwing, so callers get no handler.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import kotlinx.coroutines.CoroutineScope

internal class LaunchBrowserProcess(private val command: GeneralCommandLine) : suspend (CoroutineScope) -> KillableProcessHandler? {
  override suspend fun invoke(scope: CoroutineScope): KillableProcessHandler? {
    try {
      return KillableProcessHandler(command)
    }
    catch (e: Throwable) {
      LOG.error(e)
      return null
    }
  }
}
