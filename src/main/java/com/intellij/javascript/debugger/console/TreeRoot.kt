/*
 * A console entry that shows a debugger variable as an expandable tree, backed by a headless
 * debugger tree. init creates that tree, ties its disposal to parentDisposable and builds a root
 * node. When the root's value presentation is applied, the node's rendered text replaces this
 * entry's colored text and completes loadPromise. Setting the root is deferred to a later
 * invokeLater call, so the promise cannot complete during construction.
 */
package com.intellij.javascript.debugger.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueTextRendererImpl
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.debugger.VariableView
import javax.swing.Icon

class TreeRoot(
  @NlsSafe
  text: String,
  contentType: ConsoleViewContentType,
  variableView: VariableView,
  debugProcess: JavaScriptDebugProcess<*>,
  parentDisposable: Disposable,
  coloredText: SimpleColoredText? = null
) : Node(text, contentType, coloredText) {
  override val icon: Icon?
    get() = null

  override fun hasIcon(): Boolean {
    return false
  }

  /**
   * Completed with this TreeRoot once the variable's value presentation has been applied; until
   * then the colored text is only the plain label.
   */
  val loadPromise: AsyncPromise<PrintableEntity> = AsyncPromise()

  override fun getJSType(): String = "tree"

  /**
   * Empty style classes, so no content-type rule applies, unlike Text.
   */
  override fun getJSProps(): MutableMap<String, Any> =
    super.getJSProps().also { jsProps: MutableMap<String, Any> ->
      jsProps["styleClasses"] = emptyList<String>()
    }

  val rootNode: XValueNodeImpl

  val root: XDebuggerTreeNode
    get() = rootNode

  init {
    // Placeholder text shown until the value presentation arrives.
    setColoredText(SimpleColoredText(text, SimpleTextAttributes.REGULAR_ATTRIBUTES))
    val project = debugProcess.session.project
    val tree = HeadlessDebuggerTree(project, debugProcess.editorsProvider, debugProcess.session.currentPosition, "XDebugger.Inspect.Tree.Popup")
    Disposer.register(parentDisposable, tree)
    rootNode = object : XValueNodeImpl(tree, null, text, variableView) {
      override fun applyPresentation(icon: Icon?, valuePresentation: XValuePresentation, hasChildren: Boolean) {
        super.applyPresentation(icon, valuePresentation, hasChildren)
        val text = SimpleColoredText()
        val renderer = XValueTextRendererImpl(text)
        valuePresentation.renderValue(renderer)
        setColoredText(text)
        loadPromise.setResult(this@TreeRoot)
      }
    }
    // Only the root node is auto-expanded when it loads.
    tree.expandNodesOnLoad { it == rootNode }
    ApplicationManager.getApplication().invokeLater {
      tree.setRoot(rootNode, false)
      tree.setSelectionRow(0)
    }
  }
}
