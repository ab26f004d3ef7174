// Stand-in for the host platform: process handlers (the OS process one pumps the process's output to its listeners).
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import java.util.concurrent.CopyOnWriteArrayList

object ProcessOutputTypes {
  @JvmField val STDOUT: Key<Any> = Key.create("stdout")
  @JvmField val STDERR: Key<Any> = Key.create("stderr")
  @JvmField val SYSTEM: Key<Any> = Key.create("system")
}

object ProcessOutputType {
  @JvmStatic fun isStdout(key: Key<*>): Boolean = key == ProcessOutputTypes.STDOUT
  @JvmStatic fun isStderr(key: Key<*>): Boolean = key == ProcessOutputTypes.STDERR
}

class ProcessEvent(val processHandler: ProcessHandler, val text: String = "", val exitCode: Int = 0)

interface ProcessListener {
  fun startNotified(event: ProcessEvent) {}
  fun processTerminated(event: ProcessEvent) {}
  fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {}
}

abstract class ProcessAdapter : ProcessListener

abstract class ProcessHandler {
  private val listeners = CopyOnWriteArrayList<ProcessListener>()
  @Volatile var isStartNotified = false; private set
  @Volatile var isProcessTerminated = false; private set

  fun addProcessListener(listener: ProcessListener) { listeners += listener }

  fun addProcessListener(listener: ProcessListener, parentDisposable: Disposable) {
    listeners += listener
    Disposer.register(parentDisposable, Disposable { listeners -= listener })
  }

  open fun startNotify() {
    if (isStartNotified) return
    isStartNotified = true
    listeners.forEach { it.startNotified(ProcessEvent(this)) }
  }

  fun notifyTextAvailable(text: String, outputType: Key<*>) = listeners.forEach { it.onTextAvailable(ProcessEvent(this, text), outputType) }

  protected fun notifyProcessTerminated(exitCode: Int) {
    synchronized(this) {
      if (isProcessTerminated) return
      isProcessTerminated = true
    }
    listeners.forEach { it.processTerminated(ProcessEvent(this, exitCode = exitCode)) }
  }

  fun destroyProcess() = destroyProcessImpl()

  protected abstract fun destroyProcessImpl()
}

/** Starts the command line's process and hands its standard output and error to the listeners, line by line, until it ends. */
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
}

/** Strips ANSI colour escapes (none are produced here: the text is handed on as it is). */
class AnsiEscapeDecoder {
  fun interface ColoredTextAcceptor {
    fun coloredTextAvailable(text: String, attributes: Key<*>)
  }

  fun escapeText(text: String, outputType: Key<*>, acceptor: ColoredTextAcceptor) =
    acceptor.coloredTextAvailable(text.replace(Regex("\u001B\\[[0-9;]*m"), ""), outputType)
}
