// Stand-in for the host platform: a semaphore that, once its permits are taken, drops (or suspends) the next comers.
package com.intellij.platform.util.coroutines.sync

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.sync.Semaphore

class OverflowSemaphore(permits: Int = 1, private val overflow: BufferOverflow = BufferOverflow.SUSPEND) {
  private val semaphore = Semaphore(permits)

  suspend fun withPermit(action: suspend () -> Unit) {
    if (overflow == BufferOverflow.SUSPEND) semaphore.acquire()
    else if (!semaphore.tryAcquire()) return
    try {
      action()
    }
    finally {
      semaphore.release()
    }
  }
}
