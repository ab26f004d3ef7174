/*
 * Builds the auto-expanded root node of the debugger's script tree. Until its FileInfo has
 * children, the node shows a single leaf holding a no-scripts message instead of the usual child
 * nodes. That message names the browser when the debug connection reports one.
 */
package com.intellij.javascript.debugger.scripts

import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.treeStructure.SimpleNode

class RootScriptsNode(
    debugProcess: JavaScriptDebugProcess<*>,
    fileInfo: FileInfo,
    parent: NodeDescriptor<Any>? = null
) : FileNode(JSDebuggerBundle.message("js.scripts.source.tree.root.label"), fileInfo, debugProcess, parent) {
  override fun isAutoExpandNode() = true

  override fun buildChildren() = if (!fileInfo.hasChildren()) formatMessage() else super.buildChildren()

  private fun formatMessage(): Array<SimpleNode> {
    val browser = debugProcess.connection.browser
    val message = if (browser == null) JSDebuggerBundle.message("js.scripts.no") else JSDebuggerBundle.message("js.scripts.no.browser", browser.getName())
    // The message leaf is parented to this root and returns NO_CHILDREN, so the tree never tries
    // to expand it.
    return arrayOf<SimpleNode>(object : SimpleNode(this@RootScriptsNode) {
      init {
        getTemplatePresentation().addText(message, SimpleTextAttributes.REGULAR_ATTRIBUTES)
      }

      override fun getChildren(): Array<SimpleNode>? {
        return SimpleNode.NO_CHILDREN
      }
    })
  }
}
