/*
 * Registers a non-closable Scripts tab in a JavaScript debug session's runner layout. The tab
 * shows a SourcesTreeComponent fed by the session's SourceTabManager. It subscribes to script
 * updates before the tab is created, and it is tied to the tab for disposal. It is marked for
 * syncing to remote clients and placed in the bottom area under a newly allocated tab id.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.RunnerContentProvider
import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.openapi.util.Disposer
import com.intellij.ui.viewModel.extraction.ToolWindowContentExtractor

import java.util.concurrent.atomic.AtomicInteger

import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection

internal class SourcesRunnerContentProvider : RunnerContentProvider {
  override fun registerContent(ui: RunnerLayoutUi,
                               debugProcess: JavaScriptDebugProcess<out VmConnection<Vm>>,
                               tabIdCounter: AtomicInteger) {
    val treeComponent = SourcesTreeComponent(debugProcess.sourceTabManager)
    treeComponent.subscribeForScriptUpdates()
    val scriptsTab = ui.createContent(CONTENT_ID,
                                      treeComponent.mainComponent,
                                      JSDebuggerBundle.message("js.scripts.tab.title"),
                                      JavaScriptFileType.INSTANCE.icon,
                                      treeComponent.getDefaultFocusedComponent())
    // Disposing the tab also disposes the tree component and ends its subscription work.
    Disposer.register(scriptsTab, treeComponent)
    scriptsTab.isCloseable = false
    scriptsTab.putUserData(ToolWindowContentExtractor.SYNC_TAB_TO_REMOTE_CLIENTS, true)
    // Incrementing the shared counter gives this content its own tab id. The tab sits at the
    // bottom and is not minimized by default.
    ui.addContent(scriptsTab, tabIdCounter.incrementAndGet(), PlaceInGrid.bottom, false)
  }
}
