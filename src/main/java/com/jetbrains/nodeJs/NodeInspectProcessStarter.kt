/*
 * Creates the debug process for a Node.js session once the run state has produced its result. A
 * NodeJSDebuggableConfiguration may build the process itself. Otherwise, or when it returns null,
 * the shared createDebugProcess is used, and the local address must then be non-null. For
 * JavaScript debug processes it then arranges for old Node versions to skip the first pause and
 * lets a debuggable state configure the process.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.wip.SKIP_FIRST_PAUSE
import java.net.InetSocketAddress

internal class NodeInspectProcessStarter(
  private val runProfile: RunProfile,
  private val localDebugAddress: InetSocketAddress?,
  private val executionResult: ExecutionResult?,
  private val environment: ExecutionEnvironment,
  private val interpreter: NodeJsInterpreter?,
  private val state: RunProfileState) : XDebugProcessStarter() {

  override fun start(session: XDebugSession): XDebugProcess {
    val debuggableConfiguration = runProfile as? NodeJSDebuggableConfiguration
    val process = debuggableConfiguration?.createDebugProcess(localDebugAddress, session, executionResult, environment)
                  ?: createDebugProcess(localDebugAddress!!, interpreter, session, NodeJSFileFinder(environment.project), executionResult)
    if (process is JavaScriptDebugProcess<*>) {
      // Only for Node 7 or older is the first pause skipped once the connection starts. A null
      // interpreter or unknown version skips nothing.
      interpreter?.provideCachedVersionOrFetch { version ->
        if (version != null && version.major <= 7) {
          // The flag is set when the connection starts, from inside the callback that runs once
          // the version is known.
          process.connection.executeOnStart {
            it.putUserData(SKIP_FIRST_PAUSE, true)
          }
        }
      }
      // The state configures the process whatever the interpreter's version.
      val debuggableState = state as? NodeDebuggableRunProfileState
      // A state that is not debuggable leaves the process as created.
      debuggableState?.configureDebugProcess(process)
    }
    return process
  }
}
