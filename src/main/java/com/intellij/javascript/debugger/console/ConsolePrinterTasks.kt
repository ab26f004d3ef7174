package com.intellij.javascript.debugger.console

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** Runs each request in turn; a message whose data equals the one before only bumps its repeat count. */
internal class RequestRunner(
  private val prevReq: AtomicReference<ConsolePrinterImpl.Request?>,
  private val printer: ConsolePrinterImpl,
) : FlowCollector<ConsolePrinterImpl.Request> {
  override suspend fun emit(value: ConsolePrinterImpl.Request) {
    // Only two message requests in a row are compared; any other request between them ends a run
    // of repeats.
    val prev = prevReq.get()
    if (value is ConsolePrinterImpl.ConsoleMessageRequest<*> && prev is ConsolePrinterImpl.ConsoleMessageRequest<*> &&
        printer.settings.messageDataEquals(prev.messageData, value.messageData)) {
      // Marked before it runs, so running it only bumps the last message's repeat count.
      value.markDuplicated()
    }
    value.execute()
    // A flush is not kept as the previous request, so a message after a flush can still fold into
    // the one before it.
    if (value !is ConsolePrinterImpl.FlushRequest) {
      prevReq.set(value)
    }
  }
}

/** Builds the request's message with the builder. */
internal class BuildMessageTask(
  private val request: ConsolePrinterImpl.MessageRequest,
  private val messageBuilder: ConsoleMessageBuilder,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    request.buildMessage(messageBuilder)
  }
}

/** Waits for the next render time, then queues a flush (none while one is already being queued). */
internal class DelayedFlushTask(
  private val printer: ConsolePrinterImpl,
  private val nextRenderDelay: Long,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    delay(nextRenderDelay)
    // The permit keeps several delayed tasks from queueing their flushes at the same time.
    printer.flushSemaphore.withPermit {
      printer.submissionChannel.send(printer.FlushRequest())
    }
  }
}
