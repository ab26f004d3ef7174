// Stand-in for the host platform: promises (a result to come) over CompletableFuture, with their helpers.
package org.jetbrains.concurrency

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.future.await as awaitFuture

interface Promise<T> {
  enum class State { PENDING, SUCCEEDED, REJECTED }

  val state: State

  fun <R> then(done: (T) -> R): Promise<R>

  fun <R> thenAsync(done: (T) -> Promise<R>): Promise<R>

  fun <R> thenAsync(done: java.util.function.Function<in T, out Promise<R>>): Promise<R> = thenAsync { done.apply(it) }

  @Suppress("UNCHECKED_CAST")
  fun thenAsync(done: com.intellij.util.Function<in T, out Promise<*>>): Promise<*> = thenAsync<Any?> { done.`fun`(it) as Promise<Any?> }

  fun onSuccess(handler: (T) -> Unit): Promise<T>

  fun onSuccess(handler: java.util.function.Consumer<in T>): Promise<T> = onSuccess { handler.accept(it) }

  fun onError(handler: java.util.function.Consumer<in Throwable>): Promise<T> = onError { handler.accept(it) }

  fun onError(handler: (Throwable) -> Unit): Promise<T>

  fun onProcessed(handler: (T?) -> Unit): Promise<T>

  fun blockingGet(timeout: Int, unit: TimeUnit = TimeUnit.MILLISECONDS): T?

  val future: CompletableFuture<T>
}

/**
 * The platform's Promise exposes no future. Here each AsyncPromise wraps one CompletableFuture,
 * which all, collectResults and await below reach directly.
 */
open class AsyncPromise<T>(override val future: CompletableFuture<T> = CompletableFuture()) : Promise<T> {
  override val state: Promise.State
    get() = when {
      !future.isDone -> Promise.State.PENDING
      future.isCompletedExceptionally -> Promise.State.REJECTED
      else -> Promise.State.SUCCEEDED
    }

  val isDone: Boolean get() = future.isDone

  fun setResult(result: T) { future.complete(result) }

  /**
   * An error that no onError handler takes is not logged here. The platform's AsyncPromise logs
   * such an error unless it is a message error.
   */
  fun setError(error: Throwable): Boolean = future.completeExceptionally(error)

  fun setError(message: String): Boolean = setError(MessageError(message))

  override fun <R> then(done: (T) -> R): Promise<R> = AsyncPromise(future.thenApply(done))

  override fun <R> thenAsync(done: (T) -> Promise<R>): Promise<R> = AsyncPromise(future.thenCompose { done(it).future })

  override fun onSuccess(handler: (T) -> Unit): Promise<T> { future.thenAccept(handler); return this }

  override fun onError(handler: (Throwable) -> Unit): Promise<T> {
    future.exceptionally { handler(unwrap(it)); null }
    return this
  }

  override fun onProcessed(handler: (T?) -> Unit): Promise<T> { future.whenComplete { r, _ -> handler(r) }; return this }

  override fun blockingGet(timeout: Int, unit: TimeUnit): T? = future.get(timeout.toLong(), unit)
}

/** A rejection that carries only a message. */
class MessageError(message: String) : RuntimeException(message)

internal fun unwrap(t: Throwable): Throwable = if (t is CompletionException && t.cause != null) t.cause!! else t

fun <T> resolvedPromise(value: T): Promise<T> = AsyncPromise(CompletableFuture.completedFuture(value))

@Suppress("UNCHECKED_CAST")
fun <T> resolvedPromise(): Promise<T> = AsyncPromise(CompletableFuture.completedFuture(null as T))

fun <T> nullPromise(): Promise<T?> = AsyncPromise(CompletableFuture.completedFuture(null))

fun <T> rejectedPromise(error: String): Promise<T> = AsyncPromise<T>().also { it.setError(error) }

fun <T> rejectedPromise(error: Throwable): Promise<T> = AsyncPromise<T>().also { it.setError(error) }

fun <T> rejectedPromise(): Promise<T> = rejectedPromise("rejected")

/** Resolves to [totalResult] once all the promises are done; a rejected one rejects it unless [ignoreErrors]. */
fun <T> all(promises: Collection<Promise<*>>, totalResult: T, ignoreErrors: Boolean): Promise<T> =
  AsyncPromise(CompletableFuture.allOf(*promises.map { if (ignoreErrors) it.future.exceptionally { null } else it.future }.toTypedArray())
                 .thenApply { totalResult })

object Promises {
  @JvmStatic
  fun isPending(promise: Promise<*>): Boolean = !promise.future.isDone

  @JvmStatic
  fun <T> resolvedPromise(value: T): Promise<T> = org.jetbrains.concurrency.resolvedPromise(value)

  @JvmStatic
  fun <T> resolvedPromise(): Promise<T> = org.jetbrains.concurrency.resolvedPromise()

  @JvmStatic
  fun <T> rejectedPromise(error: String): Promise<T> = org.jetbrains.concurrency.rejectedPromise(error)

  @JvmStatic
  fun nullPromise(): Promise<Any?> = org.jetbrains.concurrency.nullPromise()

  /** The promises' results in their order; a rejected one is left out when [ignoreErrors], else it rejects the whole. */
  @JvmStatic
  fun <T> collectResults(promises: List<Promise<out T>>, ignoreErrors: Boolean): Promise<List<T>> {
    val futures = promises.map { if (ignoreErrors) it.future.exceptionally { null } else it.future }
    return AsyncPromise(CompletableFuture.allOf(*futures.toTypedArray()).thenApply {
      promises.filter { !it.future.isCompletedExceptionally }.map { it.future.join() }
    })
  }

  @JvmStatic
  fun all(promises: Collection<Promise<*>>): Promise<*> =
    AsyncPromise(CompletableFuture.allOf(*promises.map { it.future }.toTypedArray()))
}

suspend fun <T> Promise<T>.await(): T = try {
  future.awaitFuture()
}
catch (e: CompletionException) {
  throw unwrap(e)
}

/** A promise of the job's end. */
fun kotlinx.coroutines.Job.asPromise(): Promise<Any?> {
  val promise = AsyncPromise<Any?>()
  invokeOnCompletion { if (it == null) promise.setResult(null) else promise.setError(it) }
  return promise
}

/** Whether this is a promise's plain error message (as setError(String) makes). */
fun Throwable.isMessageError(): Boolean = unwrap(this) is MessageError

/** Like onSuccess; the handler's owner (a node that may go away) is not tracked here. */
fun <T> Promise<T>.onSuccess(@Suppress("UNUSED_PARAMETER") owner: Any?, handler: (T) -> Unit): Promise<T> = onSuccess(handler)
