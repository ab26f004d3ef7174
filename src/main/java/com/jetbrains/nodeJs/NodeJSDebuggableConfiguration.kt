package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import java.net.InetSocketAddress

/**
 * A run configuration that runs on Node.js and can be debugged: it names its interpreter, how its files are found
 * from the VM's URLs, and may make its own debug process (null: the generic Node.js one).
 */
interface NodeJSDebuggableConfiguration {
  val interpreter: NodeJsInterpreter?

  fun createFileFinder(project: Project): DebuggableFileFinder = NodeJSFileFinder(project)

  /**
   * Returning null keeps the generic Node.js debug process. socketAddress and executionResult may
   * be null, so implementations must allow for that.
   */
  fun createDebugProcess(socketAddress: InetSocketAddress?,
                         session: XDebugSession,
                         executionResult: ExecutionResult?,
                         environment: ExecutionEnvironment): XDebugProcess? = null
}
