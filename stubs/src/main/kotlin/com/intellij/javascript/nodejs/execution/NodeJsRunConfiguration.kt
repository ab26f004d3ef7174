// Stand-in for the Node.js plug-in: the Node.js run configuration (script, node arguments, debug port) and its state,
// which starts the local interpreter (node on the PATH) with what the debug configurator adds, prints its output and
// tells when it is asked to configure the debug process.
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleViewImpl
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.javascript.nodejs.debug.NodeLocalDebuggableRunProfileState
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugProcess
import host.Host
import java.io.File
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

class NodeJsRunConfiguration(val project: Project, val scriptPath: String, val nodeArgs: List<String> = emptyList(),
                             val programArgs: List<String> = emptyList(), var debugPort: Int = -1) : RunProfile, NodeDebugRunConfiguration {
  override fun getName(): String = File(scriptPath).name
  override val configuredDebugPort: Int get() = debugPort
  /**
   * The interpreter is always whatever "node" the PATH finds, whereas the plug-in's configuration
   * names the interpreter it runs.
   */
  override val interpreter = NodeJsLocalInterpreter("node")

  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState = object : NodeLocalDebuggableRunProfileState {
    /** Runs the script without the debugger. */
    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult =
      execute(object : CommandLineDebugConfigurator() {
        override fun configureCommandLine(commandLine: GeneralCommandLine) {}
      }).blockingGet(0)!!

    override fun execute(configurator: CommandLineDebugConfigurator): Promise<ExecutionResult> {
      val commandLine = GeneralCommandLine(interpreter.interpreterSystemDependentPath)
      // The work directory is always the project folder, whereas the plug-in's configuration has a
      // working directory setting of its own.
      commandLine.workDirectory = File(project.basePath)
      commandLine.addParameters(nodeArgs + scriptPath + programArgs)
      configurator.configureCommandLine(commandLine)
      Host.log("Starting ${commandLine.commandLineString}")
      val handler = OSProcessHandler(commandLine)
      val console = ConsoleViewImpl()
      console.attachToProcess(handler)
      return resolvedPromise(DefaultExecutionResult(console, handler))
    }

    override fun configureDebugProcess(process: XDebugProcess) {
      Host.log("Debug process configured: ${process.javaClass.simpleName}")
    }
  }
}
