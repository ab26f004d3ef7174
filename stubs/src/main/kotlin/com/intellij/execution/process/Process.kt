// Stand-in for the host platform: the OS process handler (it pumps the process's output to its listeners, line by
// line), the output kinds and the ANSI escape decoder.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Key
import java.io.OutputStream

object ProcessOutputType {
  @JvmStatic fun isStdout(key: Key<*>): Boolean = key == ProcessOutputTypes.STDOUT
  @JvmStatic fun isStderr(key: Key<*>): Boolean = key == ProcessOutputTypes.STDERR
}

/** Starts the command line's process and hands its standard output and error to the listeners until it ends. */
open class OSProcessHandler(val commandLine: GeneralCommandLine) : ProcessHandler() {
  val process: Process = commandLine.createProcess()

  override fun startNotify() {
    super.startNotify()
    val out = pump(process.inputStream, ProcessOutputTypes.STDOUT)
    val err = pump(process.errorStream, ProcessOutputTypes.STDERR)
    Thread({
      val code = process.waitFor()
      out.join()
      err.join()
      notifyProcessTerminated(code)
    }, "process waiter").apply { isDaemon = true }.start()
  }

  private fun pump(stream: java.io.InputStream, type: Key<Any>) = Thread({
    stream.bufferedReader().useLines { lines -> lines.forEach { notifyTextAvailable(it + "\n", type) } }
  }, "process output").apply { isDaemon = true; start() }

  override fun destroyProcessImpl() {
    process.destroy()
  }

  override fun detachProcessImpl() = destroyProcessImpl()

  override fun detachIsDefault(): Boolean = false

  override fun getProcessInput(): OutputStream = process.outputStream
}

/** Strips ANSI colour escapes and hands the text on. */
class AnsiEscapeDecoder {
  fun interface ColoredTextAcceptor {
    fun coloredTextAvailable(text: String, attributes: Key<*>)
  }

  fun escapeText(text: String, outputType: Key<*>, acceptor: ColoredTextAcceptor) =
    acceptor.coloredTextAvailable(text.replace(Regex("\u001B\\[[0-9;]*m"), ""), outputType)
}
