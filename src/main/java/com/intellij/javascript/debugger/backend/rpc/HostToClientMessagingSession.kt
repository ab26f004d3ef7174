/*
 * Matches requests sent from the host to a connected client with the client's responses over a
 * pair of channels. sendRequest gives each request an increasing id and registers a deferred in a
 * mutex-guarded map. It then sends the request on hostToClient and suspends until the listener
 * coroutine, reading clientToHost, removes the matching entry and completes that deferred. When
 * the response channel ends or the listener is cancelled, the communicator is disconnected and
 * awaitTermination resumes.
 */
@file:JvmName("HostToClientMessagingSessionKt")

package com.intellij.javascript.debugger.backend.rpc

import com.intellij.javascript.debugger.common.rpc.messaging.ClientCommunicator
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommunicator
import com.intellij.javascript.debugger.common.rpc.messaging.ReverseRequestMessage
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicLong

internal class HostToClientMessagingSession private constructor(private val communicator: HostCommunicator) {

  companion object {
    /**
     * Starts the response listener before returning, so responses to requests sent through the
     * returned session can be matched.
     */
    fun startSession(communicator: HostCommunicator): HostToClientMessagingSession {
      val session = HostToClientMessagingSession(communicator)
      session.launchConnectionListener()
      return session
    }
  }

  /**
   * Access should be always synchronized with [lock]
   */
  private val pendingRequests = mutableMapOf<Long, PendingRequest>()
  /**
   * Incremented before each use, so ids start at 1 and are unique within a session.
   */
  private val messageId = AtomicLong()
  /**
   * Completed only in the listener's finally block, whatever ends the loop.
   */
  private val sessionStopped = CompletableDeferred<Unit>()
  private val lock = Mutex()

  suspend fun awaitTermination() {
    sessionStopped.await()
  }

  /**
   * Exposes the same two channels from the client side; the unchecked casts only narrow the
   * element types.
   */
  fun clientCommunicator(): ClientCommunicator {
    @Suppress("UNCHECKED_CAST")
    return ClientCommunicator(
      communicator.clientToHost as SendChannel<ReverseRequestMessage<HostCommand.Response>>,
      communicator.hostToClient as ReceiveChannel<ReverseRequestMessage<HostCommand.Request<*>>>
    )
  }

  fun launchConnectionListener() {
    communicator.scope.launch(CoroutineName("Client response listener [${communicator.clientId}]")) {
      try {
        for (resp in communicator.clientToHost) {
          handleClientResponse(resp)
        }
      }
      finally {
        LOG.info("Shutting down client ${communicator.clientId} communication")
        communicator.disconnect()
        // Runs even when the scope is cancelled, so callers of awaitTermination are released.
        sessionStopped.complete(Unit)
      }
    }
  }

  private suspend fun handleClientResponse(resp: ReverseRequestMessage<out HostCommand.Response>) {
    val request = lock.withLock {
      // Removing under the lock delivers each response at most once; a duplicate or unknown id
      // finds no entry and is only logged.
      pendingRequests.remove(resp.requestId)
    } ?: run {
      LOG.warn("Unknown request ${resp.requestId}")
      return
    }
    request.deferred.complete(resp.payload)
  }

  suspend fun <T: HostCommand.Response> sendRequest(message: HostCommand.Request<T>): T {
    val request = ReverseRequestMessage(messageId.incrementAndGet(), message)
    // the client could be disconnected before the command was received, or even handled, in this case the response should not hang forever and fail
    val responseFuture: CompletableDeferred<HostCommand.Response> = lock.withLock {
      // With the scope's job as parent, cancelling that job also cancels the deferred, so await
      // throws.
      CompletableDeferred<HostCommand.Response>(communicator.scope.coroutineContext.job).also {
        // Registered before sending, so a fast response cannot arrive before its entry exists.
        pendingRequests[request.requestId] = PendingRequest(it)
      }
    }

    try {
      communicator.hostToClient.send(request)
    }
    catch (e: Throwable) {
      // on cancellation
      withContext(NonCancellable) {
        // NonCancellable lets the lock be acquired although the caller is already cancelled, so
        // the entry does not stay in the map.
        lock.withLock {
          pendingRequests.remove(request.requestId)
        }
      }
      throw e
    }

    LOG.info("Waiting for response for request $request")
    // Resumes when handleClientResponse completes the deferred or the scope job is cancelled.
    val result = responseFuture.await()
    LOG.info("Response for request ${request.requestId} from client ${communicator.clientId} successfully received")

    // The cast relies on the client answering with the response type that matches the request's T.
    @Suppress("UNCHECKED_CAST")
    return result as T
  }
}

/**
 * The logger named after the session class.
 */
internal val SESSION_LOG = Logger.getInstance(HostToClientMessagingSession::class.java)
