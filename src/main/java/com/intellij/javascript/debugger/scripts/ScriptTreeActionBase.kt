/*
 * Base for script-tree actions that act on the selected node. update enables the action only when
 * a node is selected, is a file (unless isOnlyFile is overridden to false), and passes
 * isApplicable. By default it also hides the action whenever it is disabled. actionPerformed hands
 * the selection and data context to perform and does nothing when no node is selected.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsActions

abstract class ScriptTreeActionBase(protected val treeComponent: SourcesTreeComponent, @NlsActions.ActionText text: String?) : AnAction(text) {
  protected val project: Project
    get() = treeComponent.debugProcess.session.project

  protected open val isOnlyFile: Boolean
    get() = true

  protected open val invisibleIfDisabled: Boolean
    get() = true

  /**
   * update reads the tree selection, so it is scheduled on the EDT.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.EDT
  }

  override fun update(e: AnActionEvent) {
    val node = treeComponent.getSelectedNode()
    val applicable = node != null && (!isOnlyFile || node.fileInfo.isFile) && isApplicable(node.fileInfo)
    e.presentation.setEnabled(applicable)
    if (invisibleIfDisabled) {
      e.presentation.setVisible(applicable)
    }
  }

  protected open fun isApplicable(info: FileInfo): Boolean = true

  override fun actionPerformed(e: AnActionEvent) {
    val node = treeComponent.getSelectedNode()
    if (node != null) {
      val dataContext = e.dataContext
      perform(node, dataContext)
    }
  }

  protected abstract fun perform(node: FileNode, context: DataContext)
}
