/*
 * Runs text entered in the debugger console. It first selects and focuses the debug tab's console
 * content. Once that is processed, it echoes the input, adds it to the console history and hands
 * it to the evaluation handler.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.javascript.debugger.console.MessageType
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

class DebuggerConsoleExecuteAction internal constructor(
  private val consoleView: LanguageConsoleView,
  private val consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler,
  private val process: JavaScriptDebugProcess<*>,
  condition: Condition<LanguageConsoleView>
) : ConsoleExecuteAction(consoleView, consoleExecuteActionHandler, condition) {
  override fun execute(range: TextRange?, text: String, editor: EditorEx?) {
    // If the session is not an XDebugSessionImpl or has no tab, the input is dropped without any
    // message.
    val session = process.session as? XDebugSessionImpl ?: return
    val debugTab = session.sessionTab ?: return
    // If there is no "ConsoleContent", the method returns and nothing runs. Otherwise the callback
    // runs once the selection is processed, whether it succeeded or was rejected.
    debugTab.ui.selectAndFocus(debugTab.ui.findContent("ConsoleContent") ?: return, true, true)
      .doWhenProcessed(Runnable { executeAfterConsoleReady(range, process, consoleView, editor, text, consoleExecuteActionHandler) })
  }

  private fun executeAfterConsoleReady(
    range: TextRange?, process: JavaScriptDebugProcess<*>,
    consoleView: LanguageConsoleView, editor: EditorEx?, text: String,
    consoleExecuteActionHandler: JavaScriptDebuggerConsoleExecuteActionHandler
  ) {
    // With no range, the text is echoed through the console printer. With a range, that part of
    // the editor is printed with highlighting.
    if (range == null) {
      // launch returns at once, so addToHistory and execute below do not wait for the echo.
      process.consoleCoroutineScope.launch(CoroutineName("ExecuteAction")) {
        // Throws if there is neither an active nor a main VM.
        process.consolePrinter.submitMessage(process.activeOrMainVm!!, true) {
          startMessage(ConsoleViewContentType.USER_INPUT, MessageType.EVAL_IN)
          append(text, ConsoleViewContentType.USER_INPUT)
          // Adding the newline makes the following output start on its own line.
          if (!text.endsWith("\n")) {
            append("\n", ConsoleViewContentType.USER_INPUT)
          }
        }
      }
    }
    else {
      (consoleView as WebConsoleView).printUserInputWithHighlighting(process.session.project, editor!!, range)
    }
    ConsoleHistoryController.addToHistory(consoleView, text)
    consoleExecuteActionHandler.execute(text, consoleView)
  }
}
