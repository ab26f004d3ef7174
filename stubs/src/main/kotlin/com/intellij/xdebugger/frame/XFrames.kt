// Stand-in for the host platform: what the debugger UI shows of a pause (suspend context, frames, values and their nodes).
package com.intellij.xdebugger.frame

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import javax.swing.Icon

abstract class XSuspendContext {
  open val activeExecutionStack: XExecutionStack? get() = null
  open val executionStacks: Array<XExecutionStack> get() = activeExecutionStack?.let { arrayOf(it) } ?: emptyArray()
}

/** Where a frame's or a value's text goes. */
fun interface ColoredTextContainer {
  fun append(fragment: String)
}

abstract class XValueContainer {
  open fun computeChildren(node: XCompositeNode) {
    node.addChildren(XValueChildrenList.EMPTY, true)
  }
}

abstract class XStackFrame : XValueContainer() {
  open val sourcePosition: XSourcePosition? get() = null
  open val evaluator: XDebuggerEvaluator? get() = null
  open fun customizePresentation(component: ColoredTextContainer) {
    component.append(sourcePosition?.let { "${it.file.name}:${it.line + 1}" } ?: "<frame>")
  }
}

enum class XValuePlace { TREE, TOOLTIP }

abstract class XValue : XValueContainer() {
  abstract fun computePresentation(node: XValueNode, place: XValuePlace)
}

abstract class XNamedValue(val name: String) : XValue()

interface XCompositeNode {
  fun addChildren(children: XValueChildrenList, last: Boolean)
  fun setErrorMessage(errorMessage: String)
}

/** A value's text as the UI would render it. */
abstract class XValuePresentation {
  open val type: String? get() = null
  abstract fun renderValue(renderer: XValueTextRenderer)
}

fun interface XValueTextRenderer {
  fun renderValue(value: String)
}

interface XValueNode {
  fun setPresentation(icon: Icon?, type: String?, value: String, hasChildren: Boolean)
  fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean)
}

class XValueChildrenList {
  private val names = ArrayList<String>()
  private val values = ArrayList<XValue>()

  fun add(name: String, value: XValue) {
    names += name
    values += value
  }

  fun add(value: XNamedValue) = add(value.name, value)

  fun size(): Int = values.size
  fun getName(i: Int): String = names[i]
  fun getValue(i: Int): XValue = values[i]

  companion object {
    @JvmField
    val EMPTY = XValueChildrenList()
  }
}
