package com.intellij.cwm.plugin.join

import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException

private val logger = Logger.getInstance("#com.intellij.cwm.plugin.join.retry")

/**
 * Runs the block until it succeeds, at most [attempts] times, waiting half a second after the first failure and
 * [factor] times longer after each next one; the last failure is thrown.
 */
suspend fun <T> withExponentialRetry(factor: Double, attempts: Int, message: String = "Request failed", block: suspend () -> T): T {
  var delayMs = 500.0
  // With attempts 4 and factor 2 the waits are 500, 1000 and 2000 ms, then a last try whose
  // failure propagates. Attempts of 1 or less try once.
  repeat(attempts - 1) { attempt ->
    try {
      return block()
    }
    catch (e: CancellationException) {
      // Cancellation passes through at once, never logged or retried.
      throw e
    }
    catch (e: Exception) {
      logger.warn("$message (attempt ${attempt + 1} of $attempts)", e)
      delay(delayMs.toLong())
      delayMs *= factor
    }
  }
  return block()
}
