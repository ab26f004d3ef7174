/*
 * Wraps a Kotlin function as an IntelliJ Function so it can be passed to Promise.thenAsync.
 */
package com.intellij.javascript.debugger.wip

import com.intellij.util.Function
import org.jetbrains.concurrency.Promise

internal class FunctionAdapter(private val function: Function1<Any?, Promise<*>>) : Function<Any?, Promise<*>> {

  override fun `fun`(item: Any?): Promise<*> {
    return function.invoke(item)
  }
}
