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

  /**
   * Detaching destroys the process here, while the platform's detach leaves the process running.
   */
  override fun detachProcessImpl() = destroyProcessImpl()

  override fun detachIsDefault(): Boolean = false

  override fun getProcessInput(): OutputStream = process.outputStream
}

/** Splits a text at its ANSI escapes (SGR colours and bold): each run goes on with the key of its style (the output type where plain). */
class AnsiEscapeDecoder {
  fun interface ColoredTextAcceptor {
    fun coloredTextAvailable(text: String, attributes: Key<*>)
  }

  fun escapeText(text: String, outputType: Key<*>, acceptor: ColoredTextAcceptor) {
    var pos = 0
    var color = -1
    var bold = false
    for (match in Regex("\u001B\\[([0-9;]*)m").findAll(text)) {
      if (match.range.first > pos) acceptor.coloredTextAvailable(text.substring(pos, match.range.first), ansiKey(outputType, color, bold))
      for (code in match.groupValues[1].ifEmpty { "0" }.split(';').map { it.toIntOrNull() ?: 0 }) {
        // Bright colours (90–97) fall back on their plain ones here and background codes are
        // dropped, unlike the platform decoder, which keeps them apart.
        when (code) {
          0 -> { color = -1; bold = false }
          1 -> bold = true
          22 -> bold = false
          39 -> color = -1
          in 30..37 -> color = code - 30
          in 90..97 -> color = code - 90
        }
      }
      pos = match.range.last + 1
    }
    if (pos < text.length) acceptor.coloredTextAvailable(text.substring(pos), ansiKey(outputType, color, bold))
  }

  private companion object {
    val colors = listOf(java.awt.Color.BLACK, java.awt.Color(205, 49, 49), java.awt.Color(13, 188, 121), java.awt.Color(229, 229, 16),
                        java.awt.Color(36, 114, 200), java.awt.Color(188, 63, 188), java.awt.Color(17, 168, 205), java.awt.Color(229, 229, 229))
    val keys = java.util.concurrent.ConcurrentHashMap<String, Key<Any>>()

    fun ansiKey(outputType: Key<*>, color: Int, bold: Boolean): Key<*> {
      if (color < 0 && !bold) return outputType
      val name = "ansi:$color" + if (bold) ";bold" else ""
      return keys.computeIfAbsent(name) {
        Key<Any>(name).also {
          com.intellij.execution.ui.ConsoleViewContentType.registerNewConsoleViewType(it, com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey(
            name, com.intellij.openapi.editor.markup.TextAttributes(colors.getOrNull(color), if (bold) java.awt.Font.BOLD else java.awt.Font.PLAIN)))
        }
      }
    }
  }
}
