/*
 * Runs or debugs a debuggable process configuration after checking its settings. For the Run
 * executor it hands off to the state's own execute and returns a descriptor that carries only the
 * configuration's name. For Debug it picks a free local port and starts the process on that port
 * through the state. It then attaches a new console to the handler and starts a debugger session
 * whose process the configuration creates for the loopback address and that same port.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleViewImpl
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import java.net.InetAddress
import java.net.InetSocketAddress
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

/**
 * Runs a [DebuggableProcessRunConfigurationBase] once its settings check out: plainly, or on a free debug port with a
 * debug session on that port.
 */
class DebuggableProcessRunner : AsyncProgramRunner<RunnerSettings>() {
  override fun getRunnerId(): String = "DebuggableProcessRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    profile is DebuggableProcessRunConfigurationBase && (executorId == ToolWindowId.DEBUG || executorId == ToolWindowId.RUN)

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val configuration = environment.runProfile as DebuggableProcessRunConfigurationBase
    // A RuntimeConfigurationException thrown here aborts the run before any process starts.
    configuration.checkConfiguration()
    if (environment.executor.id == ToolWindowId.RUN) {
      state.execute(environment.executor, this)
      return resolvedPromise(RunContentDescriptor(configuration.name))
    }
    // Debug runs need a DebuggableProcessState; any other state type fails this cast.
    val processState = state as DebuggableProcessState<*>
    // The port is only known to be free at this moment; the process started next and the debug
    // process both use this same number.
    val port = NetUtils.findAvailableSocketPort()
    return processState.startProcess(processState.createCommandLine(), port).then { handler ->
      val console = ConsoleViewImpl().also { it.attachToProcess(handler!!) }
      XDebuggerManager.getInstance(environment.project).newSessionBuilder(object : XDebugProcessStarter() {
        override fun start(session: XDebugSession): XDebugProcess =
          configuration.createDebugProcess(InetSocketAddress(InetAddress.getLoopbackAddress(), port), session, DefaultExecutionResult(console, handler), environment)
      }).environment(environment).startSession().runContentDescriptor
    }
  }
}
