package com.jetbrains.debugger.wip

import com.intellij.util.Function

/**
 * Lets a Kotlin lambda be passed where an IntelliJ Function is expected.
 */
internal class FunctionAdapter(private val function: (Any?) -> Any?) : Function<Any?, Any?> {
  /**
   * Backticks are needed because fun is a Kotlin keyword.
   */
  override fun `fun`(param: Any?): Any? = function(param)
}
