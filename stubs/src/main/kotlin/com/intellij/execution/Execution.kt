// Stand-in for the host platform: the result of starting a run profile (its console and process) and its failure.
package com.intellij.execution

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ExecutionConsole

interface ExecutionResult {
  val executionConsole: ExecutionConsole?
  val processHandler: ProcessHandler
}

class DefaultExecutionResult(override val executionConsole: ExecutionConsole?, override val processHandler: ProcessHandler) : ExecutionResult

open class ExecutionException(message: String?, cause: Throwable? = null) : Exception(message, cause)
