/*
 * Stops profiling on the client and the host. It first waits for the client's speculative
 * requests, then stops locally, forwards the same text to the backend, and waits for the local
 * stop.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.cwm.guest.driver.PerformanceBackendDriverExecutor
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter
import com.jetbrains.performancePlugin.commands.StopProfileCommand

class StopProfileOnHostAndClientCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    //wait for all speculative requests on client to complete
    AwaitSpeculativeRequestsCommand(text, line).execute(context).get()

    // The stop begins only after the speculative requests finish, so their work falls inside the
    // profile.
    val futureResult = StopProfileCommand(text, line).execute(context)
    PerformanceBackendDriverExecutor.execute(text)
    futureResult.get()
  }
}
