package com.jetbrains.nodeJs

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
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

@Throws(ExecutionException::class)
fun computeDebugAddress(configuration: RunProfile): InetSocketAddress {
  try {
    // -1 means no port is configured, which is also the case for profiles that are not
    // NodeDebugRunConfiguration.
    var debugPort = ((configuration as? NodeDebugRunConfiguration))?.configuredDebugPort ?: -1
    if (debugPort == -1) {
      debugPort = NetUtils.findAvailableSocketPort()
    }
    return InetSocketAddress(NodeCommandLineUtil.getNodeLoopbackAddress(), debugPort)
  }
  catch (e: IOException) {
    // A failed port search becomes an ExecutionException, the only exception this function
    // declares.
    throw ExecutionException(XDebuggerBundle.message("error.message.cannot.find.available.port"), e)
  }
}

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
  // Only a local Electron interpreter uses an exclusive websocket channel; a null or remote
  // interpreter uses the plain local connection.
  val useExclusiveWebSocketChannel = (interpreter as? NodeJsLocalInterpreter)?.isElectron ?: false
  val connection: WipRemoteVmConnection = if (useExclusiveWebSocketChannel) WipWithExclusiveWebsocketChannelVmConnection() else WipLocalVmConnection()
  val process = NodeChromeDebugProcess(session, fileFinder, connection, executionResult)
  // With no handler, or one that has already reported start, connect now, because a listener added
  // after start would never get startNotified.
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
