/*
 * Buffers and prints debugger console messages for a JavaScript debug process. While no console
 * view is available, submitted messages are queued as suspend lambdas. They are replayed under the
 * write lock once a view exists, either on the next submit or when start launches a flush on the
 * IO dispatcher. When the settings judge two consecutive messages' data equal, the second bumps
 * the last message's repeat count instead of printing again.
 */
package com.intellij.javascript.debugger.console.legacy

import com.intellij.execution.ui.ConsoleView
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.ConsoleMessage
import com.intellij.javascript.debugger.console.ConsoleMessageBuilder
import com.intellij.javascript.debugger.console.ConsolePrinter
import com.intellij.javascript.debugger.console.ConsolePrinterSettings
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.debugger.Vm

class LegacyConsolePrinter(val debugProcess: JavaScriptDebugProcess<*>,
  private val settings: ConsolePrinterSettings) : ConsolePrinter {
  /**
   * Holds prints deferred while the view is absent; emptied by flush and by clear.
   */
  private val requestsQueue: MutableList<suspend () -> Unit> = ArrayList()

  /**
   * Compared with the next message's data to detect repeats; the block overload resets it to null,
   * then the typed overload sets it after that call returns.
   */
  private var lastMessageData: Any? = null

  /**
   * Synchronizes access to [ConsoleView]
   */
  val lock = ReentrantReadWriteLock()

  private val consoleView: ConsoleView?
    get() = getConsoleView(false)

  /**
   * Returns null when printing is disabled or when the process's view is not a WebConsole.
   */
  private fun getConsoleView(notifyEdited: Boolean): WebConsole? {
    if (!enabled) {
      return null
    }
    return debugProcess.getJSConsoleView(notifyEdited) as? WebConsole
  }

  override suspend fun <T> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: ((T) -> ConsoleMessage)) {
    if (settings.messageDataEquals(lastMessageData, messageData)) {
      submitMessage(vm, flushNow) {
        getConsoleView(true)?.increaseLastMessageRepeatCount()
      }
    }
    else {
      submitMessage(vm, flushNow, PrintMessageTask(messageFactory, messageData))
    }
    lastMessageData = messageData
  }

  override var enabled: Boolean = true

  override suspend fun submitMessage(vm: Vm, flushNow: Boolean, block: suspend (ConsoleMessageBuilder) -> Unit) {
    // With no view and printing disabled, the message is dropped rather than queued.
    if (consoleView == null) {
      if (enabled) {
        lock.write {
          requestsQueue.add {
            printMessage(vm, block)
          }
          lastMessageData = null
        }
      }
    }
    else {
      // Drains messages queued before the view appeared; they run before the current message.
      flush()
      lock.write {
        printMessage(vm, block)
        lastMessageData = null
      }
    }
  }

  override suspend fun clear() {
    lock.write {
      getConsoleView(true)?.clear()
      debugProcess.consoleCleared()
      consoleView?.clear()
      requestsQueue.clear()
    }
  }

  override fun start() {
    debugProcess.sessionScope.launch(Dispatchers.IO) {
      flush()
    }
  }

  override fun stop() {
  }

  private suspend fun printMessage(vm: Vm, block: suspend (ConsoleMessageBuilder) -> Unit) {
    // The non-null assertion relies on callers having seen a console view before printing.
    val messageBuilder = getConsoleView(true)!!.getMessageBuilder(vm)
    block(messageBuilder)
    messageBuilder.flush()
  }

  private suspend fun flush() {
    // Checked without taking the lock, so an empty queue skips locking entirely.
    if (requestsQueue.isEmpty()) {
      return
    }

    lock.write {
      for (requestFn in requestsQueue) {
        requestFn()
      }
      requestsQueue.clear()
    }
  }
}
