package com.jetbrains.debugger.wip

import com.intellij.openapi.diagnostic.logger
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.await
import org.jetbrains.concurrency.isMessageError
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.protocol.WipRequest

private const val EMPTY_PAGE_URL = "about:blank"

const val CHROME_DEBUGGER_PORT_PROPERTY = "js.chrome.debugger.port"

private val SESSION_SHUTDOWN_REQUEST_TIMEOUT = 5.toDuration(DurationUnit.SECONDS)
internal val LOG = logger<ChromeLocalVmConnection>()

/**
 * Returns null both on timeout and when the promise itself yields null.
 */
internal suspend fun <R> Promise<R>.awaitPromiseOrNull(timeout: Duration): R? =
  withTimeoutOrNull(timeout) { await() }

/**
 * Sends the request and waits for its reply with a timeout; a timeout or a message error is only logged.
 */
internal suspend fun WipCommandProcessor.sendCloseRequest(request: WipRequest<Unit>, errorMessage: String) {
  try {
    // A null result means the timeout elapsed, so only a warning is written and shutdown goes on
    // instead of hanging.
    send(request).awaitPromiseOrNull(SESSION_SHUTDOWN_REQUEST_TIMEOUT) ?: LOG.warn("Request timeout ${request.methodName}")
  }
  catch (e: Exception) {
    // Only protocol message errors are swallowed; cancellation and every other failure still
    // propagate to the caller.
    if (!e.isMessageError()) {
      throw e
    }
    LOG.warn(errorMessage, e)
  }
}

/**
 * Returns the enum matching the provided name if present, null otherwise.
 */
internal inline fun <reified T : Enum<T>> valueOfOrNull(value: String?): T? {
  if (value == null) return null

  return try {
    // Matching is by exact, case-sensitive constant name.
    enumValueOf<T>(value)
  }
  catch (e: IllegalArgumentException) {
    null
  }
}
