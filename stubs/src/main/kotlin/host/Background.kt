// Stand-in for the host platform: the pooled background threads and the event dispatch thread that coroutines of
// services run on. They count what is queued or running, so the launcher can wait until the host is idle.
package host

import kotlinx.coroutines.CoroutineDispatcher
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

object Background {
  private val busy = AtomicInteger()

  private class Counting(private val executor: Executor) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
      busy.incrementAndGet()
      executor.execute {
        try {
          block.run()
        }
        finally {
          busy.decrementAndGet()
        }
      }
    }
  }

  private fun daemon(name: String) = { runnable: Runnable -> Thread(runnable, name).apply { isDaemon = true } }

  val pool: CoroutineDispatcher = Counting(Executors.newCachedThreadPool(daemon("pooled")))
  /**
   * One plain thread named EDT, not AWT's event dispatch thread:
   * SwingUtilities.isEventDispatchThread() is false there.
   */
  val edt: CoroutineDispatcher = Counting(Executors.newSingleThreadExecutor(daemon("EDT")))

  /** Waits until nothing has been queued or running for a short while (timers still pending are not waited for). */
  fun awaitIdle() {
    var quiet = 0
    while (quiet < 5) {
      Thread.sleep(10)
      quiet = if (busy.get() == 0) quiet + 1 else 0
    }
  }

  /** Checks [done] until it holds or [seconds] have passed; whether it held. */
  fun waitUntil(seconds: Long, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
      if (System.currentTimeMillis() > end) return false
      Thread.sleep(20)
    }
    return true
  }
}
