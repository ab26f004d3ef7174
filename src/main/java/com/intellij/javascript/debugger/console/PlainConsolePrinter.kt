package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import org.jetbrains.debugger.Vm

/**
 * Prints each console message as a plain line into the process's JavaScript console; a message equal to the one
 * before (by [messageDataEquals]) only adds a repeat mark.
 */
class PlainConsolePrinter(private val debugProcess: JavaScriptDebugProcess<*>,
                          private val messageDataEquals: (Any?, Any?) -> Boolean) : ConsolePrinter {
  private var lastMessageData: Any? = null

  override suspend fun clear() {
    lastMessageData = null
    debugProcess.getJSConsoleView(false)?.clear()
  }

  override suspend fun <T> submitMessage(vm: Vm, flushNow: Boolean, messageData: T, messageFactory: (T) -> ConsoleMessage) {
    val console = debugProcess.getJSConsoleView(true) ?: return
    val repeated = lastMessageData != null && messageDataEquals(lastMessageData, messageData)
    lastMessageData = messageData
    val builder = object : ConsoleMessageBuilder() {
      val text = StringBuilder()
      var contentType = ConsoleViewContentType.NORMAL_OUTPUT

      override fun startMessage(contentType: ConsoleViewContentType) {
        this.contentType = contentType
      }

      override fun append(text: String, contentType: ConsoleViewContentType?, style: String?) {
        this.text.append(text)
      }

      override fun endMessage() {
        if (repeated) text.append(" (repeated)")
        console.print(text.append('\n').toString(), contentType)
      }
    }
    messageFactory(messageData).print(builder)
  }
}
