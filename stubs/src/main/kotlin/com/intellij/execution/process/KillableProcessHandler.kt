// Stand-in for the host platform: a process handler that can kill its process (its command line is kept as text), and
// the coloured variant that hands each output line to coloredTextAvailable.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Key
import java.io.OutputStream

open class KillableProcessHandler(private val generalCommandLine: GeneralCommandLine) : ProcessHandler() {
  private val process: Process = generalCommandLine.createProcess()

  val commandLine: String get() = generalCommandLine.commandLineString

  val commandLineForLog: String get() = commandLine

  val isProcessTerminating: Boolean get() = !process.isAlive && !isProcessTerminated

  val exitCode: Int? get() = if (process.isAlive) null else process.exitValue()

  init {
    // The process runs (and its output is read) whether or not anybody listens yet.
    pump(process.inputStream, ProcessOutputTypes.STDOUT)
    pump(process.errorStream, ProcessOutputTypes.STDERR)
    Thread({
      try {
        notifyProcessTerminated(process.waitFor())
      }
      catch (e: InterruptedException) {
        // the launcher is ending; the process is left to itself
      }
    }, "process waiter").apply { isDaemon = true }.start()
  }

  protected open fun textAvailable(text: String, outputType: Key<Any>) = notifyTextAvailable(text, outputType)

  private fun pump(stream: java.io.InputStream, type: Key<Any>) = Thread({
    stream.bufferedReader().useLines { lines -> lines.forEach { textAvailable(it + "\n", type) } }
  }, "process output").apply { isDaemon = true; start() }

  fun killProcess() {
    process.destroyForcibly()
  }

  override fun destroyProcessImpl() = killProcess()

  /**
   * Detaching kills the process here, while the platform's detach leaves it running.
   */
  override fun detachProcessImpl() = killProcess()

  override fun detachIsDefault(): Boolean = false

  override fun getProcessInput(): OutputStream = process.outputStream
}

open class KillableColoredProcessHandler(commandLine: GeneralCommandLine) : KillableProcessHandler(commandLine) {
  override fun textAvailable(text: String, outputType: Key<Any>) = coloredTextAvailable(text, outputType)

  open fun coloredTextAvailable(text: String, outputType: Key<Any>) = notifyTextAvailable(text, outputType)
}
