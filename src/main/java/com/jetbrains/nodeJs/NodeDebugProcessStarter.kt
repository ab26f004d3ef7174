/*
 * Builds the debug process for a session whose Node.js process reaches the IDE through a Netty
 * channel. Starting registers a stop listener for that channel, creates the process on a new local
 * VM connection, then hands it to the ports handler and the run state.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionResult
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import io.netty.channel.Channel

class NodeDebugProcessStarter(
  private val environment: ExecutionEnvironment,
  private val executionResult: ExecutionResult,
  private val portsHandler: NodeDebugPortsHandler,
  private val state: NodeDebuggableRunProfileState,
  private val channel: Channel,
  private val nodeDebugConfigurator: NodeOptionsVariableDebugConfigurator
) : XDebugProcessStarter() {
  override fun start(session: XDebugSession): XDebugProcess {
    session.addSessionListener(NodeSessionStopListener(channel, nodeDebugConfigurator))
    val vmConnection = NodeLocalVmConnection()

    val process = NodeChromeDebugProcess(session, NodeJSFileFinder(environment.project), vmConnection, executionResult)
    // The ports handler and the state both receive the same process instance before it is returned
    // to the session.
    portsHandler.setDebugProcess(process)

    state.configureDebugProcess(process)

    return process
  }
}
