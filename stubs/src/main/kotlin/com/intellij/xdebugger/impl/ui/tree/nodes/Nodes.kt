// Stand-in for the host platform: the debugger tree's nodes (a value's node computes its presentation when made and its
// children when asked).
package com.intellij.xdebugger.impl.ui.tree.nodes

import com.intellij.ui.SimpleColoredText
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.XValuePresentation
import com.intellij.xdebugger.frame.XValueTextRenderer
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import javax.swing.Icon

/** A link at the end of a node's text. */
abstract class XDebuggerTreeNodeHyperlink(val linkText: String) {
  open fun getTextAttributes(): SimpleTextAttributes = SimpleTextAttributes.REGULAR_ATTRIBUTES
  abstract fun onClick(event: java.awt.event.MouseEvent?)
}

abstract class XDebuggerTreeNode(val tree: XDebuggerTree, val parent: XDebuggerTreeNode?, var isLeaf: Boolean) {
  open val text: SimpleColoredText = SimpleColoredText()
  open var icon: Icon? = null
  open val link: XDebuggerTreeNodeHyperlink? get() = null
  val loadedChildren: MutableList<XDebuggerTreeNode> = ArrayList()

  open fun startComputingChildren() {}
}

class MessageTreeNode(tree: XDebuggerTree, parent: XDebuggerTreeNode?, message: String) : XDebuggerTreeNode(tree, parent, true) {
  override val text = SimpleColoredText(message, SimpleTextAttributes.REGULAR_ATTRIBUTES)
}

class XValueTextRendererImpl(private val text: SimpleColoredText) : XValueTextRenderer {
  override fun renderValue(value: String) = text.append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES)
}

open class XValueNodeImpl(tree: XDebuggerTree, parent: XDebuggerTreeNode?, val name: String, val valueContainer: XValue)
  : XDebuggerTreeNode(tree, parent, true), XValueNode, XCompositeNode {
  override val text = SimpleColoredText()

  init {
    valueContainer.computePresentation(this, XValuePlace.TREE)
  }

  override fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean) =
    setPresentation(icon, object : XValuePresentation() {
      override val type: String? get() = type
      override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue(value)
    }, hasChildren)

  override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) = applyPresentation(icon, presentation, hasChildren)

  /**
   * The text here is always the name, a colon and the rendered value, with no type shown, whereas
   * the platform's tree renders the presentation's own separator and its type.
   */
  open fun applyPresentation(icon: Icon?, valuePresentation: XValuePresentation, hasChildren: Boolean) {
    this.icon = icon
    isLeaf = !hasChildren
    text.texts.clear()
    text.attributes.clear()
    text.append("$name: ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
    valuePresentation.renderValue(XValueTextRendererImpl(text))
  }

  override fun startComputingChildren() {
    loadedChildren.clear()
    valueContainer.computeChildren(this)
  }

  override fun addChildren(children: XValueChildrenList, last: Boolean) {
    val nodes = (0 until children.size()).map { XValueNodeImpl(tree, this, children.getName(it), children.getValue(it)) }
    loadedChildren += nodes
    tree.childrenLoaded(this, nodes, last)
  }

  override fun setErrorMessage(errorMessage: String) {
    loadedChildren += MessageTreeNode(tree, this, errorMessage)
    tree.childrenLoaded(this, emptyList(), true)
  }
}
