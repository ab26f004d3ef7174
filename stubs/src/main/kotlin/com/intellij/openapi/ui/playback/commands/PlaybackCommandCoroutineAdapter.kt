// Stand-in for the host platform: a playback script command run as a coroutine, and the context it runs in.
package com.intellij.openapi.ui.playback.commands

import com.intellij.openapi.ui.playback.PlaybackContext
import host.Background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.future
import java.util.concurrent.CompletableFuture

abstract class PlaybackCommandCoroutineAdapter(val text: String, val line: Int) {
  abstract suspend fun doExecute(context: PlaybackContext)

  /** Starts the command on a pooled thread; the future ends with the command (or its error). */
  fun execute(context: PlaybackContext): CompletableFuture<*> = CoroutineScope(Background.pool).future { doExecute(context) }
}
