// Stand-in for the host platform: blocking the current thread on a coroutine.
package com.intellij.openapi.progress

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

/**
 * This stub is plain runBlocking, while the platform's version also cancels the block with the
 * calling thread's job or progress indicator.
 */
fun <T> runBlockingCancellable(action: suspend CoroutineScope.() -> T): T = runBlocking(block = action)
