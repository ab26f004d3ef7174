// Stand-in for the host platform: asserts on which thread code runs.
package com.intellij.util.concurrency

object ThreadingAssertions {
  /**
   * Never throws, unlike the platform off the event thread.
   */
  @JvmStatic fun assertEventDispatchThread() {}
}
