/*
 * Builds and starts the process for a debuggable configuration. The command line holds the
 * executable, a hook lets subclasses add arguments, and an optional configurator sets up the debug
 * port. startProcess calls configureCommandLine first, then createProcessHandler, so the
 * configurator edits the command line after the subclass and just before the handler is made. A
 * debug port of -1 means a plain run; execute passes -1 and waits for the handler so it can attach
 * a console.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.ConsoleViewImpl
import com.intellij.javascript.debugger.CommandLineDebugConfigurator
import com.intellij.javascript.debugger.DebugPortConfigurator
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Starts the configuration's executable on its input: plainly (debug port -1), or with a debug port to debug it on.
 */
open class DebuggableProcessState<T : DebuggableProcessRunConfigurationBase>(val configuration: T, val environment: ExecutionEnvironment) : RunProfileState {
  /**
   * The non-null assertion throws if the configuration has no input path.
   */
  val inputPath: String
    get() = configuration.inputPath!!

  /** The command line configured for the port, and its process handler (a debug port gets a [DebugPortConfigurator]). */
  open fun startProcess(commandLine: GeneralCommandLine, debugPort: Int): Promise<ProcessHandler?> {
    configureCommandLine(commandLine, debugPort)
    // -1 gives no configurator; any other value, 0 included, gives one for that port on the
    // loopback address.
    val configurator = if (debugPort == -1) null else DebugPortConfigurator(InetSocketAddress(InetAddress.getLoopbackAddress(), debugPort))
    return resolvedPromise(createProcessHandler(commandLine, configurator))
  }

  open fun configureCommandLine(commandLine: GeneralCommandLine, debugPort: Int) {
  }

  open fun createProcessHandler(commandLine: GeneralCommandLine, configurator: CommandLineDebugConfigurator?): ProcessHandler {
    configurator?.configureCommandLine(commandLine)
    return KillableColoredProcessHandler(commandLine)
  }

  /**
   * Subclasses call this from configureCommandLine to append the input as a single argument;
   * nothing else adds it.
   */
  fun addInputPathArg(commandLine: GeneralCommandLine) {
    commandLine.addParameter(inputPath)
  }

  fun createCommandLine(): GeneralCommandLine = GeneralCommandLine(configuration.exePath!!)

  /** Runs without debugging. */
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
    // By default startProcess returns an already resolved promise. The 60,000 ms limit only comes
    // into play when an override completes later.
    val handler = startProcess(createCommandLine(), -1).blockingGet(60_000)!!
    return DefaultExecutionResult(ConsoleViewImpl().also { it.attachToProcess(handler) }, handler)
  }
}
