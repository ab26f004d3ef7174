package com.intellij.javascript.debugger.wip

import com.intellij.util.Function

/**
 * Adapts a Kotlin function to the platform Function interface, passing the item through unchanged.
 */
private class ChromeRpcVmConnectionSamComIntellijUtilFunctionClosure0(private val function: Function1<Any?, *>) : Function<Any?, Any?> {

  override fun `fun`(item: Any?): Any? {
    return function.invoke(item)
  }
}
