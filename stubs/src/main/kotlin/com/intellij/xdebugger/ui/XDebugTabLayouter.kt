// Stand-in for the host platform: lays out the debug tab's contents.
package com.intellij.xdebugger.ui

import com.intellij.execution.ui.ExecutionConsole
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.ui.content.Content

open class XDebugTabLayouter {
  open fun registerConsoleContent(ui: RunnerLayoutUi, console: ExecutionConsole): Content =
    ui.createContent("ConsoleContent", console.component, "Console", null, console.preferredFocusableComponent).also {
      ui.addContent(it, 0, com.intellij.execution.ui.layout.PlaceInGrid.bottom, false)
    }

  /** Adds the process's other contents (tabs) to the layout. */
  open fun registerAdditionalContent(ui: RunnerLayoutUi) {}
}
