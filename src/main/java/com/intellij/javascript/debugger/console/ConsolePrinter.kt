package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import org.jetbrains.debugger.Vm

/**
 * A message of a VM's console, printed through a [ConsoleMessageBuilder].
 */
interface ConsoleMessage {
  fun print(printer: ConsoleMessageBuilder)
}

/**
 * Builds one console message: it is started with its content type, appended to, and ended.
 */
abstract class ConsoleMessageBuilder {
  abstract fun startMessage(contentType: ConsoleViewContentType)

  abstract fun append(text: String, contentType: ConsoleViewContentType? = null, style: String? = null)

  abstract fun endMessage()
}

/**
 * Prints the VMs' console messages into the debugger's console.
 */
interface ConsolePrinter {
  suspend fun clear()

  suspend fun <T> submitMessage(vm: Vm, flushNow: Boolean = false, messageData: T, messageFactory: (T) -> ConsoleMessage)
}
