/*
 * Coroutine action that passes one message's raw data and its factory to the process console
 * printer, tied to the given VM.
 */
package com.jetbrains.debugger.wip

import com.intellij.javascript.debugger.console.ConsoleMessage
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.wip.WipVm
import java.util.concurrent.CancellationException

internal class SubmitConsoleMessage(
  private val process: ChromeDebugProcess,
  private val vm: WipVm,
  private val messageData: Any?,
  private val messageFactory: (Any?) -> ConsoleMessage,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      process.consolePrinter.submitMessage(vm, messageData = messageData, messageFactory = messageFactory)
    }
    catch (e: CancellationException) {
      throw e
    }
  }
}
