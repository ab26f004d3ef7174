/*
 * Bridges coroutines to the promise API and channels. It turns a Deferred into a promise and
 * suspends until a channel closes.
 */
package com.intellij.javascript.debugger

import kotlin.coroutines.resume
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

@ApiStatus.Internal
@ExperimentalCoroutinesApi
fun <T> Deferred<T>.toPromise(): Promise<T> {
  val promise = AsyncPromise<T>()
  // A null throwable means successful completion, so getCompleted cannot throw here. Cancellation
  // arrives as a CancellationException and becomes a promise error.
  invokeOnCompletion { throwable ->
    if (throwable != null) {
      promise.setError(throwable)
    }
    else {
      promise.setResult(getCompleted())
    }
  }
  return promise
}

/**
 * Suspends current coroutine until closing this channel.
 */
internal suspend fun SendChannel<*>.awaitClosing() {
  // SendChannel.invokeOnClose accepts only one handler per channel; if the channel is already
  // closed, the handler runs immediately.
  suspendCancellableCoroutine<Unit> { cont ->
    invokeOnClose {
      cont.resume(Unit)
    }
  }
}
