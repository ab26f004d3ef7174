// Stand-in for the host platform: a language console's execute action; registered on the console, Enter in its input performs it.
package com.intellij.execution.console

import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange

/**
 * The condition is ignored in this stub; the platform enables the action by it.
 */
open class ConsoleExecuteAction(private val consoleView: LanguageConsoleView, handler: BaseConsoleExecuteActionHandler,
                                condition: Condition<LanguageConsoleView>) {
  /** Makes this the action Enter in the console's input performs (kept on the console's editor). */
  fun registerAsExecuteAction() = consoleView.consoleEditor.putUserData(KEY, this)

  /** Enter: takes the input editor's text, clears it and executes the text (no range: the cleared input holds none). */
  fun enter() {
    val editor = consoleView.consoleEditor
    val text = editor.document.text
    editor.document.setText("")
    execute(null, text, editor)
  }

  open fun execute(range: TextRange?, text: String, editor: EditorEx?) {}

  companion object {
    private val KEY = Key.create<ConsoleExecuteAction>("ConsoleExecuteAction")

    /** Enter in the console's input: performs its registered execute action, if any. */
    fun enter(consoleView: LanguageConsoleView) = consoleView.consoleEditor.getUserData(KEY)?.enter()
  }
}
