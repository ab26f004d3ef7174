/*
 * A suspend block that turns off the console view's editor so no more input can be typed; the view
 * must be a LanguageConsoleView.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.ui.ConsoleView
import kotlinx.coroutines.CoroutineScope

internal class DisableConsoleEditor(
  private val consoleView: ConsoleView
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    (consoleView as LanguageConsoleView).setConsoleEditorEnabled(false)
  }
}
