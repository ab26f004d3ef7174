package com.intellij.cwm.guest.driver

import com.intellij.driver.client.Driver
import com.intellij.driver.client.Remote
import java.util.concurrent.Future

/**
 * Runs the script lines meant for the backend on the backend's playback runner, reached through the
 * driver connected to the backend, one line at a time: each call returns when the backend has
 * finished the line.
 */
object PerformanceBackendDriverExecutor {
  /**
   * Created on first use, so loading this object opens no connection; every later call shares the
   * same driver.
   */
  val driver: Driver by lazy { Driver.create() }

  @Remote("com.jetbrains.performancePlugin.BackendPlaybackRunner")
  private interface BackendPlaybackRunner {
    fun runScript(script: String): Future<*>
  }

  fun execute(line: String) {
    // get() blocks until the backend finishes the line. A failure there comes back as an
    // ExecutionException.
    driver.service(BackendPlaybackRunner::class).runScript(line).get()
  }
}
