package com.intellij.javascript.debugger.wip

import com.intellij.javascript.debugger.common.browser.CdpTransport
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import org.jetbrains.wip.MessagingLogger
import org.jetbrains.wip.WipCommandProcessor

/**
 * A WIP command processor whose messages go over a [CdpTransport] to a browser that a client runs. After
 * [setSessionId] (a target attached with flatten) commands carry the session id, and only that session's events and
 * the browser's own come in.
 */
class RpcCommandProcessor private constructor(private val transport: CdpTransport) : WipCommandProcessor() {
  /**
   * Written by setSessionId and read by both the sending side and the reader coroutine.
   */
  @Volatile
  private var sessionId: String? = null

  fun setSessionId(sessionId: String) {
    this.sessionId = sessionId
  }

  override fun write(message: JsonObject, reply: AsyncPromise<JsonObject>) {
    // Before setSessionId, messages go out as given. Afterwards each one gets a sessionId field,
    // which replaces any it already had.
    val text = JsonObject(sessionId?.let { message + ("sessionId" to JsonPrimitive(it)) } ?: message).toString()
    // When the transport no longer accepts the message, the reply fails at once instead of never
    // completing.
    if (transport.toBrowser.trySend(text).isFailure) reply.setError("Connection closed")
  }

  override val isOpen: Boolean
    get() = !transport.toBrowser.isClosedForSend

  override fun close(): Promise<*> {
    // Closes only the outgoing side. The reader stops when fromBrowser ends.
    transport.toBrowser.close()
    return resolvedPromise<Any?>()
  }

  private fun receive(text: String) {
    // Malformed JSON throws here and ends the reader loop.
    val message = Json.parseToJsonElement(text).jsonObject
    val messageSessionId = message["sessionId"]?.jsonPrimitive?.content
    // Messages without a session id are the browser's own. Messages of other sessions are dropped,
    // and before setSessionId every session message is dropped.
    if (messageSessionId == null || messageSessionId == sessionId) messageReceived(message)
  }

  companion object {
    /** A processor over [transport] whose reader runs in [scope] until the transport or the scope ends. */
    fun create(scope: CoroutineScope, transport: CdpTransport, @Suppress("UNUSED_PARAMETER") logger: MessagingLogger?): RpcCommandProcessor {
      val processor = RpcCommandProcessor(transport)
      scope.launch(CoroutineName("CDP messages")) {
        try {
          for (text in transport.fromBrowser) processor.receive(text)
        }
        finally {
          // In finally, so the processor is marked closed however the reader ends: channel closed,
          // scope cancelled or a parse error.
          processor.closed()
        }
      }
      return processor
    }
  }
}
