package com.intellij.javascript.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.extensions.ExtensionPointName
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection

/** Adds a content (a tab) of its own to a JavaScript debug session's layout; tab ids come from the shared counter. */
interface RunnerContentProvider {
  /**
   * Tab ids come from the shared tabIdCounter, which JSDebugTabLayouter starts at 2.
   */
  fun registerContent(ui: RunnerLayoutUi, debugProcess: JavaScriptDebugProcess<out VmConnection<Vm>>, tabIdCounter: AtomicInteger)

  companion object {
    val EP_NAME = ExtensionPointName<RunnerContentProvider>("com.intellij.javascript.debugger.runnerContentProvider")
  }
}
