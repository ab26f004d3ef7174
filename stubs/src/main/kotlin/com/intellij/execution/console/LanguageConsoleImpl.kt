// Stand-in for the host platform: a console with an input line in a language (no editors here: no history viewer).
package com.intellij.execution.console

import com.intellij.execution.ui.ConsoleViewImpl
import com.intellij.openapi.editor.Editor

open class LanguageConsoleImpl(title: String) : ConsoleViewImpl(title) {
  val historyViewer: Editor? get() = null
}
