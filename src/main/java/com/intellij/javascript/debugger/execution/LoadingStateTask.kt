/*
 * Runs a suspending block while a launched coroutine shows the selector's loading state only if
 * the block outlasts a short delay, then restores the saved state.
 */
package com.intellij.javascript.debugger.execution

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LoadingStateTask<T>(
  private val block: suspend () -> T,
  private val selector: RemoteBrowserSelector,
) : suspend (CoroutineScope) -> T {
  override suspend fun invoke(scope: CoroutineScope): T {
    val loaderJob = scope.launch {
      var previousState: List<WebBrowserInfo>? = null
      try {
        // the loading state is shown only when block runs longer than this delay
        delay(300)
        previousState = selector.showLoadingState()
        awaitCancellation()
      }
      finally {
        // previousState stays null when cancellation arrives during the delay, so a fast block
        // never touches the selector.
        if (previousState != null) {
          // NonCancellable lets the restore call suspend even though this coroutine is already
          // being cancelled.
          withContext(NonCancellable) {
            selector.hideLoadingState(previousState)
          }
        }
      }
    }
    val result = block()
    // Joining waits for the restore to finish before the result is returned.
    loaderJob.cancelAndJoin()
    return result
  }
}
