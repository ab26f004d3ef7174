// Stand-in for the Node.js plug-in: what a debuggable Node run configuration and its state offer the debugger.
package com.intellij.javascript.nodejs.debug

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfileState
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.xdebugger.XDebugProcess
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.connection.RemoteVmConnection

interface NodeDebugRunConfiguration {
  /** -1: none configured. */
  val configuredDebugPort: Int
  val interpreter: NodeJsInterpreter?
}

interface NodeDebuggableRunProfileState {
  fun execute(configurator: CommandLineDebugConfigurator): Promise<ExecutionResult>

  fun configureDebugProcess(process: XDebugProcess) {}
}

interface NodeLocalDebuggableRunProfileState : NodeDebuggableRunProfileState, RunProfileState

interface NodeVmConnectionFactory {
  fun createVmConnection(): RemoteVmConnection<*>
}
