// Stand-in for the host platform: the debugger's value tree (headless: its nodes load their values' presentations and children).
package com.intellij.xdebugger.impl.ui.tree

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import java.util.concurrent.CopyOnWriteArrayList

interface XDebuggerTreeListener {
  fun childrenLoaded(node: XDebuggerTreeNode, children: List<XValueNodeImpl>, last: Boolean) {}
}

open class XDebuggerTree(val project: Project, val editorsProvider: XDebuggerEditorsProvider, val sourcePosition: XSourcePosition?, val popupActionId: String) {
  private val listeners = CopyOnWriteArrayList<XDebuggerTreeListener>()
  private var expandOnLoad: (XDebuggerTreeNode) -> Boolean = { false }
  var root: XDebuggerTreeNode? = null
    private set
  var selectionRow: Int = -1
    private set

  fun addTreeListener(listener: XDebuggerTreeListener) {
    listeners += listener
  }

  fun removeTreeListener(listener: XDebuggerTreeListener) {
    listeners -= listener
  }

  /**
   * Stored only; the platform's tree expands matching nodes on load.
   */
  fun expandNodesOnLoad(nodeFilter: (XDebuggerTreeNode) -> Boolean) {
    expandOnLoad = nodeFilter
  }

  /**
   * rootVisible is ignored; the platform's tree uses it to show or hide the root.
   */
  fun setRoot(root: XDebuggerTreeNode, rootVisible: Boolean) {
    this.root = root
  }

  fun setSelectionRow(row: Int) {
    selectionRow = row
  }

  fun childrenLoaded(node: XDebuggerTreeNode, children: List<XValueNodeImpl>, last: Boolean) {
    listeners.forEach { it.childrenLoaded(node, children, last) }
  }
}
