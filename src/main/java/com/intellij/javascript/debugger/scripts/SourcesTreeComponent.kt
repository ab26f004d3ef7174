/*
 * Builds the debugger's Scripts tab: a SimpleTree inside a scroll pane, fed through an
 * AsyncTreeModel that wraps a StructureTreeModel over SourcesTreeStructure. Right-clicking shows
 * one of two action groups, depending on whether the selected FileNode is a file or a directory.
 * Refreshing starts only after subscribeForScriptUpdates is called. That method asks for an
 * initial update and then, on each throttled emission of the manager's update flow, clears the
 * structure caches and invalidates the model. dispose releases the structure model and cancels the
 * coroutine scope that runs the subscription.
 */
@file:JvmName("SourcesTreeComponentKt")

package com.intellij.javascript.debugger.scripts

import com.intellij.ide.browsers.BrowserFamily
import com.intellij.javascript.debugger.JSDebuggerCoroutineScopeHolder
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.flow.throttle
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.StructureTreeModel
import com.intellij.ui.treeStructure.SimpleTree
import com.intellij.ui.treeStructure.WeightBasedComparator
import java.awt.Component
import javax.swing.JComponent
import javax.swing.JScrollPane
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SourcesTreeComponent(private val sourceTabManager: SourceTabManager) : Disposable {
  private val tree = SimpleTree()
  val mainComponent: JScrollPane = ScrollPaneFactory.createScrollPane(tree)
  val debugProcess: JavaScriptDebugProcess<*> = sourceTabManager.debugProcess

  internal val treeStructure = SourcesTreeStructure(sourceTabManager)
  /**
   * Nodes are sorted by WeightBasedComparator, and debugProcess is passed as the model's parent
   * disposable.
   */
  internal val structureTreeModel = StructureTreeModel(treeStructure, WeightBasedComparator(true), debugProcess)

  /**
   * A project-level child scope that only this component uses; cancelling it in dispose ends the
   * update collection.
   */
  private val cs = JSDebuggerCoroutineScopeHolder.createChildScope(debugProcess.session.project, "SourceTab")

  init {
    tree.isRootVisible = false
    tree.showsRootHandles = true
    tree.model = AsyncTreeModel(structureTreeModel, this)

    // The set-local-path action exists only when the run profile is a
    // JavaScriptDebugConfiguration; otherwise this is null.
    val setLocalFile = (debugProcess.session.runProfile as? JavaScriptDebugConfiguration)?.let { SetLocalPathForScriptAction(this) }
    val fileGroup = createPopupGroup()
    // Directory nodes get a menu only through this action, so when it is null, right-clicking a
    // directory shows nothing. The same action is also appended to the file menu after its open
    // actions.
    val dirGroup = if (setLocalFile == null) null else DefaultActionGroup().apply {
      add(setLocalFile)
      fileGroup.add(setLocalFile)
    }
    tree.addMouseListener(object : PopupHandler() {
      override fun invokePopup(comp: Component, x: Int, y: Int) {
        // No popup appears when nothing is selected or the selection is not a FileNode.
        getSelectedNode()?.let { if (it.fileInfo.isFile) fileGroup else dirGroup }?.let {
          ActionManager.getInstance().createActionPopupMenu("SourcesTreeComponent", it).component.show(comp, x, y)
        }
      }
    })
  }

  fun getSelectedNode() = tree.selectedNode as? FileNode

  fun subscribeForScriptUpdates() {
    cs.launch(CoroutineName("SourceTabManagerScriptUpdater")) {
      // The collect never returns while the flow is active, so the initial update is asked for
      // before it; the flow keeps it for the collector.
      sourceTabManager.updateScripts()
      sourceTabManager.updateScriptsFlow
        .throttle(300)
        .collect {
          // Caches are cleared before invalidation so that the rebuilt nodes read the current
          // scripts instead of stale ones.
          treeStructure.clearCaches()
          structureTreeModel.invalidateAsync()
        }
    }
  }

  override fun dispose() {
    Disposer.dispose(structureTreeModel)
    cs.cancel()
  }

  fun getDefaultFocusedComponent(): JComponent = tree

  private fun createPopupGroup(): DefaultActionGroup {
    val group = DefaultActionGroup()
    group.add(OpenScriptSourceAction(this))

    val browser = debugProcess.connection.browser
    // With no known browser or a Chrome-family one, the raw-source and source-map actions are
    // added; other browsers get only OpenScriptSourceAction.
    if (browser == null || browser.family == BrowserFamily.CHROME) {
      group.add(OpenActualScriptSourceAction(this))
      group.add(VisualizeScriptSourcemap(this))
    }
    return group
  }
}

/** The id of the debug tab's Scripts content. */
internal const val CONTENT_ID = "SCRIPTS_CONTENT"
