// Stand-in for the host platform: the Run and Debug executors.
package com.intellij.execution.executors

open class Executor(val id: String)

class DefaultDebugExecutor private constructor() : Executor(EXECUTOR_ID) {
  companion object {
    const val EXECUTOR_ID = "Debug"

    @JvmStatic
    fun getDebugExecutorInstance(): Executor = DefaultDebugExecutor()
  }
}
