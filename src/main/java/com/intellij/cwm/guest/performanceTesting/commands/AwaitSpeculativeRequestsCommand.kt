/*
 * Playback command that suspends until the frontend's speculative requests finish, so a script can
 * wait for them before its next step.
 */
package com.intellij.cwm.guest.performanceTesting.commands

import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.thinclient.frontendAppSession

class AwaitSpeculativeRequestsCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {

  companion object {
    const val PREFIX: String = "%awaitSpeculativeRequests"
  }

  override suspend fun doExecute(context: PlaybackContext) {
    // The executor is looked up for the frontend app session on each run.
    FrontendAsyncRequestExecutor.getInstance(frontendAppSession).awaitSpeculativeRequests()
  }
}
