/*
 * Starts profiling on the client and the host. The local start command runs first, the same
 * command text is sent to the backend, and then it blocks until the local start has finished.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter
import com.jetbrains.performancePlugin.commands.StartProfileCommand

class StartProfileOnHostAndClientCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    val futureResult = StartProfileCommand(text, line).execute(context)
    PerformanceBackendDriverExecutor.execute(text)
    futureResult.get()
  }
}
