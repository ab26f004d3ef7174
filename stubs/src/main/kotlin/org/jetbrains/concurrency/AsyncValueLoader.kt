// Stand-in for the host platform: loads a value once and gives it until it is marked dirty.
package org.jetbrains.concurrency

abstract class AsyncValueLoader<T> {
  @Volatile
  private var current: Promise<T>? = null

  open fun isCancelOnReject(): Boolean = false

  protected abstract fun load(promise: AsyncPromise<T>): Promise<T>

  fun markDirty() {
    current = null
  }

  @Synchronized
  fun get(): Promise<T> = current ?: load(AsyncPromise()).also { loaded ->
    current = loaded
    if (isCancelOnReject()) loaded.onError { if (current === loaded) current = null }
  }
}
