/*
 * Runs Node.js configurations under the debug executor. It picks a debug address, executes the run
 * state with a port configurator for that address, and once the state's result arrives it starts a
 * debug session whose starter connects a WIP VM connection to the same address. The top-level
 * functions build that debug process; its connection opens at once when there is no process
 * handler or start was already notified, otherwise on the start event.
 */
package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.javascript.debugger.DebugPortConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebuggableRunProfileState
import com.intellij.xdebugger.XDebuggerManager
import org.jetbrains.concurrency.Promise
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.nodejs.NodeCommandLineUtil
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerBundle
import com.jetbrains.debugger.wip.WipLocalVmConnection
import com.jetbrains.debugger.wip.WipRemoteVmConnection
import com.jetbrains.debugger.wip.WipWithExclusiveWebsocketChannelVmConnection
import java.io.IOException
import java.net.InetSocketAddress

/**
 * Uses the port set on a NodeDebugRunConfiguration, else a free port: a configured 9229 gives the
 * loopback address at 9229, while -1 or any other profile type triggers a port search.
 */
@Throws(ExecutionException::class)
fun computeDebugAddress(configuration: RunProfile): InetSocketAddress {
  try {
    var debugPort = ((configuration as? NodeDebugRunConfiguration))?.configuredDebugPort ?: -1
    if (debugPort == -1) {
      debugPort = NetUtils.findAvailableSocketPort()
    }
    return InetSocketAddress(NodeCommandLineUtil.getNodeLoopbackAddress(), debugPort)
  }
  catch (e: IOException) {
    // An IOException, such as one from the port search, is wrapped with a message saying no free
    // port was found.
    throw ExecutionException(XDebuggerBundle.message("error.message.cannot.find.available.port"), e)
  }
}

/**
 * The configuration supplies its own file finder; its interpreter is passed on unchanged.
 */
fun createDebugProcess(configuration: NodeJSDebuggableConfiguration,
                       socketAddress: InetSocketAddress,
                       session: XDebugSession,
                       executionResult: ExecutionResult?): JavaScriptDebugProcess<*> {
  val project = session.project
  val fileFinder = configuration.createFileFinder(project)

  return createDebugProcess(socketAddress, configuration.interpreter, session, fileFinder, executionResult)
}

internal fun createDebugProcess(socketAddress: InetSocketAddress,
                                interpreter: NodeJsInterpreter?,
                                session: XDebugSession,
                                fileFinder: DebuggableFileFinder,
                                executionResult: ExecutionResult?): JavaScriptDebugProcess<*> {
  var processHandler: ProcessHandler? = executionResult?.processHandler
  // Only a local interpreter flagged as Electron gets the exclusive web-socket channel connection;
  // a null, remote or non-Electron interpreter gets a plain local one.
  val useExclusiveWebSocketChannel = (interpreter as? NodeJsLocalInterpreter)?.isElectron ?: false
  val connection: WipRemoteVmConnection = if (useExclusiveWebSocketChannel) WipWithExclusiveWebsocketChannelVmConnection() else WipLocalVmConnection()
  val process = NodeChromeDebugProcess(session, fileFinder, connection, executionResult)
  // With no handler, or one that has already notified start, there is no start event left to wait
  // for, so the connection opens now.
  if ((processHandler == null) || processHandler.isStartNotified) {
    connection.open(socketAddress)
  }
  else {
    // connect only once the process has been started
    processHandler.addProcessListener(object : ProcessAdapter() {
      override fun startNotified(event: ProcessEvent) {
        connection.open(socketAddress)
      }
    })
  }
  return process
}

/**
 * Debugs Node.js run configurations: it starts the configuration's state with the Node.js process waiting for the
 * debugger on a debug address, then starts a debug session whose process connects to that address.
 */
class NodeDebugProgramRunner : AsyncProgramRunner<Any>() {
  override fun getRunnerId(): String = "NodeJSDebugRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    executorId == DefaultDebugExecutor.EXECUTOR_ID && (profile is NodeDebugRunConfiguration || profile is NodeJSDebuggableConfiguration)

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<XDebugSession> {
    val profile = environment.runProfile
    // Computed before the state runs, so the address handed to the launched process through the
    // port configurator is also the one the process starter connects to.
    val debugAddress = computeDebugAddress(profile)
    // Taken from whichever of the two configuration types the profile is; it stays null for
    // neither.
    val interpreter = (profile as? NodeJSDebuggableConfiguration)?.interpreter ?: (profile as? NodeDebugRunConfiguration)?.interpreter
    // States that are not already debuggable are wrapped; the adapter casts them to the local
    // debuggable state.
    val debuggableState = state as? NodeDebuggableRunProfileState ?: NodeDebugStateAdapter(state)
    // The session starts only after the state's promise resolves, so the starter receives the real
    // execution result.
    return debuggableState.execute(DebugPortConfigurator(debugAddress)).then { executionResult ->
      XDebuggerManager.getInstance(environment.project)
        .startSession(environment, NodeInspectProcessStarter(profile, debugAddress, executionResult, environment, interpreter, state))
    }
  }
}
