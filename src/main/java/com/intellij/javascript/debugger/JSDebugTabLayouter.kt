package com.intellij.javascript.debugger

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.xdebugger.ui.XDebugTabLayouter
import java.util.concurrent.atomic.AtomicInteger
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection

/**
 * Lays out a JavaScript debug tab; processes with more consoles register them here, the registered content providers
 * their tabs (after the consoles' tabs 1 and 2).
 */
open class JSDebugTabLayouter(protected val debugProcess: JavaScriptDebugProcess<*>) : XDebugTabLayouter() {
  override fun registerAdditionalContent(ui: RunnerLayoutUi) {
    // The counter starts at 2, the last id the consoles' tabs take; the providers draw their tab
    // ids from it.
    val tabIdCounter = AtomicInteger(2)
    @Suppress("UNCHECKED_CAST")
    val process = debugProcess as JavaScriptDebugProcess<out VmConnection<Vm>>
    RunnerContentProvider.EP_NAME.extensionList.forEach { it.registerContent(ui, process, tabIdCounter) }
  }
}
