// Stand-in for the host platform: what runs the text typed into a language console (echo it, keep it in history, execute it).
package com.intellij.execution.console

open class BaseConsoleExecuteActionHandler(val preserveMarkup: Boolean) {
  open fun isEmptyCommandExecutionAllowed(): Boolean = true

  /** Takes the input editor's text, clears it and executes the text. */
  open fun runExecuteAction(consoleView: LanguageConsoleView) {
    beforeExecution(consoleView)
    val document = consoleView.currentEditor.document
    val text = document.text
    document.setText("")
    ConsoleHistoryController.addToHistory(consoleView, text)
    execute(text, consoleView)
  }

  protected open fun beforeExecution(consoleView: LanguageConsoleView) {}

  protected open fun execute(text: String, console: LanguageConsoleView) {}
}

/** The texts executed in each console, oldest first. */
object ConsoleHistoryController {
  private val history = java.util.WeakHashMap<LanguageConsoleView, MutableList<String>>()

  @JvmStatic
  fun addToHistory(consoleView: LanguageConsoleView, text: String) {
    synchronized(history) { history.getOrPut(consoleView) { ArrayList() }.add(text) }
  }

  @JvmStatic
  fun getHistory(consoleView: LanguageConsoleView): List<String> = synchronized(history) { history[consoleView]?.toList() ?: emptyList() }
}
