// Stand-in for the host platform: the Debug executor.
package com.intellij.execution.executors

import com.intellij.execution.Executor

class DefaultDebugExecutor private constructor() : Executor {
  override fun getId(): String = EXECUTOR_ID

  companion object {
    const val EXECUTOR_ID = "Debug"
    private val instance = DefaultDebugExecutor()

    @JvmStatic
    fun getDebugExecutorInstance(): Executor = instance
  }
}

