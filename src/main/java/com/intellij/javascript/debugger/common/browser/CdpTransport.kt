package com.intellij.javascript.debugger.common.browser

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The DevTools protocol messages of one browser session between the host and the client that runs the browser: the
 * host's commands go out on [toBrowser], the browser's replies and events come back on [fromBrowser]. The client
 * closes both when the browser is gone.
 */
class CdpTransport(val toBrowser: SendChannel<String>, val fromBrowser: ReceiveChannel<String>) {
  /** Returns once the browser side is closed (at once when it is). */
  suspend fun awaitClosing() {
    // Only toBrowser is watched. invokeOnClose runs at once on a channel that is already closed,
    // and throws when a handler is already set.
    suspendCancellableCoroutine { continuation -> toBrowser.invokeOnClose { continuation.resume(Unit) } }
  }
}
