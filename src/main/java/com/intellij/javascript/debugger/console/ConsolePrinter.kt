package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.util.Key
import com.intellij.xdebugger.frame.XValue
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.Value
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/**
 * A message of a VM's console, printed through a [ConsoleMessageBuilder].
 */
interface ConsoleMessage {
  /**
   * The message makes the builder calls itself, so one message may start a message, append, link
   * and print values.
   */
  fun print(printer: ConsoleMessageBuilder)
}

/** What a console message is: a VM's message, or the input and output of an evaluation typed in the console. */
enum class MessageType { MESSAGE, EVAL_IN, EVAL_OUT }

/** Tells whether two messages' data are the same message (then the second only bumps the first's repeat count). */
class ConsolePrinterSettings(val messageDataEquals: (Any?, Any?) -> Boolean)

/**
 * Builds one console message as a list of tasks; [flush] prints them into the console the builder was made for.
 */
abstract class ConsoleMessageBuilder(val debugProcess: JavaScriptDebugProcess<*>) {
  /**
   * The message's steps, queued in order until flush prints them.
   */
  protected val tasks: MutableList<() -> Unit> = ArrayList()

  abstract fun startMessage(contentType: ConsoleViewContentType, type: MessageType = MessageType.MESSAGE, source: String? = null)

  abstract fun endMessage()

  abstract fun groupStart(groupName: String, collapsed: Boolean)

  abstract fun groupEnd()

  abstract fun append(text: String, contentType: ConsoleViewContentType = ConsoleViewContentType.NORMAL_OUTPUT, style: String? = null)

  abstract fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean)

  abstract fun printValue(value: XValue, xmlView: Boolean)

  /**
   * A repeated message only raises the count on the last one; it is not printed again.
   */
  abstract fun increaseLastMessageRepeatCount()

  abstract fun clear()

  abstract fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?)

  abstract fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String? = null)

  abstract fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String? = null)

  abstract fun addHyperLink(hyperlinkText: String, info: HyperlinkInfo?)

  abstract fun printBrowserLink(url: String)

  abstract fun flush()

  /**
   * Uses append's default content type, normal output.
   */
  fun newLine() {
    append("\n")
  }

  /**
   * Always prints the value as a plain tree, never as XML.
   */
  fun appendValue(value: XValue) {
    printValue(value, false)
  }

  companion object {
    /**
     * Creating the key also registers it as a console content type drawn in the line comment
     * colour, once, when the companion is first used.
     */
    @JvmField
    val CONSOLE_INFO_KEY: Key<Any> = Key<Any>("JS_CONSOLE_INFO").also {
      ConsoleViewContentType.registerNewConsoleViewType(it, com.intellij.openapi.editor.DefaultLanguageHighlighterColors.LINE_COMMENT)
    }
  }
}

/**
 * Prints the VMs' console messages into the debugger's console.
 */
interface ConsolePrinter {
  /**
   * Whether the printer takes messages at all.
   */
  var enabled: Boolean

  suspend fun <T> submitMessage(vm: Vm, flushNow: Boolean = false, messageData: T, messageFactory: (T) -> ConsoleMessage)

  suspend fun submitMessage(vm: Vm, flushNow: Boolean = false, block: suspend ConsoleMessageBuilder.() -> Unit)

  suspend fun clear()

  fun start()

  fun stop()
}
