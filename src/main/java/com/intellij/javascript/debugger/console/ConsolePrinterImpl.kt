/*
 * Buffers debugger console output and renders it in batches. Callers put message, custom and clear
 * requests into a bounded channel, and start launches one worker that collects that channel in
 * order through RequestRunner. A message request builds its content on the IO dispatcher, appends
 * the builder to messageBuffer, and launches a DelayedFlushTask whose delay comes from lastRender.
 * A flush request swaps the buffer out and flushes it in one batch on the EDT. Submission, start
 * and stop do nothing while enabled is false.
 */
package com.intellij.javascript.debugger.console

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.LOG
import com.intellij.openapi.application.EDT
import com.intellij.platform.util.coroutines.sync.OverflowSemaphore
import com.intellij.util.SystemProperties
import java.util.concurrent.atomic.AtomicReference
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import org.jetbrains.debugger.Vm

class ConsolePrinterImpl(private val coroutineScope: CoroutineScope, private val debugProcess: JavaScriptDebugProcess<*>, internal val settings: ConsolePrinterSettings) : ConsolePrinter {
  /**
   * Minimum spacing in milliseconds between renders, read from the console.flush.delay.ms system
   * property and defaulting to 200.
   */
  private val DEFAULT_FLUSH_DELAY: Int = SystemProperties.getIntProperty("console.flush.delay.ms", 200)

  @Volatile override var enabled = true

  companion object {
    private const val CONSOLE_PRINTER_BUFFER_SIZE = 2000
  }

  /**
   * With SUSPEND overflow, send waits once 2000 requests are pending, so producers are slowed down
   * and no messages are dropped.
   */
  internal val submissionChannel = Channel<Request>(CONSOLE_PRINTER_BUFFER_SIZE, BufferOverflow.SUSPEND)
  private val requestQueue = submissionChannel.receiveAsFlow()
  internal val flushSemaphore = OverflowSemaphore(overflow = BufferOverflow.DROP_LATEST)
  /**
   * Time of the last completed flush, set by FlushRequest; 0 before any flush, so the first
   * message gets no delay.
   */
  private var lastRender = 0L

  /**
   * Holds builders that are built but not yet flushed; FlushRequest replaces the list and
   * ClearRequest empties it.
   */
  internal var messageBuffer = mutableListOf<ConsoleMessageBuilder>()
  private var workerJob: Job? = null

  internal fun getMessagePrinter(): MessagePrinter? {
    return getConsoleView()?.printer
  }

  private fun getConsoleView(notifyEdited: Boolean = false): WebConsoleView? {
    return debugProcess.getJSConsoleView(notifyEdited) as? WebConsoleView
  }

  /**
   * Returns null while the console view is not a WebConsoleView, and MessageRequest treats that as
   * the console not being ready.
   */
  private fun createMessageBuilder(vm: Vm): ConsoleMessageBuilder? {
    val consoleView = getConsoleView() ?: return null
    val messagePrinter = consoleView.printer
    return WebConsoleMessageBuilder(debugProcess, vm, messagePrinter,  consoleView.domPresentationProvider, consoleView)
  }

  /**
   * Requests are silently dropped while disabled; sending after stop has closed the channel
   * throws.
   */
  override suspend fun <T> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage) {
    if (enabled) {
      submissionChannel.send(ConsoleMessageRequest(vm, flushNow, messageData, messageFactory))
    }
  }

  override suspend fun submitMessage(vm: Vm, flushNow: Boolean, block: suspend ConsoleMessageBuilder.() -> Unit) {
    if (enabled) {
      submissionChannel.send(CustomMessageRequest(vm, flushNow, block))
      // TODO: process duplicates
    }
  }

  override suspend fun clear() {
    if (enabled) {
      submissionChannel.send(ClearRequest())
    }
  }

  override fun start() {
    if (!enabled) return
    workerJob = coroutineScope.launch(CoroutineName("WebConsole message processor")) {
      LOG.info("Console printer worker coroutine started")
      // Drops builders left over from an earlier run before new requests arrive.
      messageBuffer.clear()
      val prevReq = AtomicReference<Request?>()
      // processes the queued requests one after another
      requestQueue.collect(RequestRunner(prevReq, this@ConsolePrinterImpl))
      LOG.info("Console printer worker coroutine finished")
    }
  }

  override fun stop() {
    if (!enabled) return
    // Closing first rejects new sends; cancel then ends the worker even if requests are still
    // queued.
    submissionChannel.close()
    workerJob?.cancel()
  }

  internal sealed interface Request {
    suspend fun execute()
  }

  internal abstract inner class MessageRequest(private val vm: Vm, private val flushNow: Boolean = false) : Request {
    abstract suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder)

    override suspend fun execute() {
      val messageBuilder = createMessageBuilder(vm)
      if (messageBuilder == null) {
        LOG.warn("Message flushed before console was initialized")
        return
      }
      // The worker suspends until building finishes, so builders enter the buffer in submission
      // order.
      withContext(Dispatchers.IO, BuildMessageTask(this, messageBuilder))
      messageBuffer.add(messageBuilder)
      val now = System.currentTimeMillis()
      // For example, with lastRender 1000, a delay of 200 and now at 1050, the wait is 150 ms; at
      // now 1300 the value is negative and becomes 0.
      val nextRenderDelay = if (flushNow) 0L else (lastRender + DEFAULT_FLUSH_DELAY - now).coerceAtLeast(0L)
      // Launched in the outer scope and not awaited, so the wait never blocks the request queue.
      coroutineScope.launch(block = DelayedFlushTask(this@ConsolePrinterImpl, nextRenderDelay))
    }
  }

  internal inner class ConsoleMessageRequest<T>(vm: Vm, flushNow: Boolean = false, val messageData: T, private val messageFactory: (T) -> ConsoleMessage) : MessageRequest(vm, flushNow) {
    private var isDuplicate = false
    override suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder) {
      // A request marked as a duplicate raises the repeat count of the previous message and does
      // not print it again.
      if (isDuplicate) {
        messageBuilder.increaseLastMessageRepeatCount()
      } else {
        messageFactory(messageData).print(messageBuilder)
      }
    }

    fun markDuplicated() {
      isDuplicate = true
    }
  }

  private inner class CustomMessageRequest(vm: Vm, flushNow: Boolean = false, private val block: suspend ConsoleMessageBuilder.() -> Unit) : MessageRequest(vm, flushNow) {
    override suspend fun buildMessage(messageBuilder: ConsoleMessageBuilder) {
      messageBuilder.block()
    }
  }

  internal inner class FlushRequest() : Request {
    override suspend fun execute() {
      LOG.debug("Executing flush request (buffer size ${messageBuffer.size})")
      withContext(Dispatchers.EDT) {
        getMessagePrinter()?.let { printer ->
          val bufferToFlush = messageBuffer
          // Swapping in a new list means builders added while this batch renders stay in the next
          // batch.
          messageBuffer = mutableListOf()
          printer.runInBatch {
            LOG.debug("Flushing message buffer (buffer size ${bufferToFlush.size})")
            bufferToFlush.forEach { it.flush() }
            LOG.debug("Flushing completed")
          }
        } ?: LOG.warn("FlushRequest executed before console was initialized")
      }
      // Updated even when no printer exists, so later delays are measured from this attempt.
      lastRender = System.currentTimeMillis()
      LOG.debug("Flush request executed")
    }
  }

  private inner class ClearRequest() : Request {
    override suspend fun execute() {
      // Unflushed builders are discarded so they never show up after the clear.
      messageBuffer.clear()
      getConsoleView(true)?.doClear()
      debugProcess.consoleCleared()
    }
  }
}
