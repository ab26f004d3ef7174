/*
 * A before-stop action that does nothing and returns a promise already resolved with null.
 */
package com.intellij.javascript.debugger

import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.nullPromise

internal object NoBeforeStopAction : () -> Promise<*> {
  override fun invoke(): Promise<*> {
    return nullPromise<Any>()
  }
}
