// Stand-in for the script-debugger library: how the VM model is shown in the host's debugger UI (view support,
// variable contexts and views, evaluation).
package org.jetbrains.debugger

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.XValuePresentation
import com.intellij.xdebugger.frame.XValueTextRenderer
import javax.swing.Icon
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

interface DebuggerViewSupport {
  fun getSourceInfo(script: Script?, frame: CallFrame): SourceInfo? = null

  fun isInLibraryContent(sourceInfo: SourceInfo, script: Script?): Boolean = false

  fun createFrameEvaluator(frame: CallFrameView): XDebuggerEvaluator = PromiseDebuggerEvaluator(frame)

  fun computeObjectPresentation(value: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon) =
    VariableView.setObjectPresentation(value, icon, node)
}

interface VariableContext {
  val evaluateContext: EvaluateContext
  val viewSupport: DebuggerViewSupport
  val parent: VariableContext? get() = null
  val vm: Vm? get() = parent?.vm
  fun watchableAsEvaluationExpression(): Boolean = true
}

open class PromiseDebuggerEvaluator(protected val context: VariableContext) : XDebuggerEvaluator() {
  final override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    try {
      evaluate(expression, expressionPosition)
        .onSuccess { callback.evaluated(VariableView(VariableImpl(expression, it.value), context)) }
        .onError { callback.errorOccurred(it.message ?: it.toString()) }
    }
    catch (e: Throwable) {
      callback.errorOccurred(e.message ?: e.toString())
    }
  }

  open fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> = context.evaluateContext.evaluate(expression)
}

/** A variable in the variables view: its value's text, and its properties as children. */
class VariableView(private val variable: Variable, private val context: VariableContext) : XNamedValue(variable.name), VariableContext {
  override val evaluateContext get() = context.evaluateContext
  override val viewSupport get() = context.viewSupport
  override val parent get() = context
  val value: org.jetbrains.debugger.values.Value? get() = variable.value
  val variableName: String get() = variable.name

  override fun computePresentation(node: XValueNode, place: XValuePlace) {
    val value = variable.value
    when {
      value == null -> node.setPresentation(AllIcons.Debugger.Value, null, "undefined", false)
      value is ObjectValue -> viewSupport.computeObjectPresentation(value, variable, this, node, AllIcons.Debugger.Value)
      else -> node.setPresentation(AllIcons.Debugger.Value, value.type.name.lowercase(), present(value), false)
    }
  }

  override fun computeChildren(node: XCompositeNode) {
    val value = variable.value as? ObjectValue ?: return super.computeChildren(node)
    value.properties.onSuccess { properties ->
      val list = XValueChildrenList()
      properties.forEach { list.add(VariableView(it, this)) }
      node.addChildren(list, true)
    }.onError { node.setErrorMessage(it.message ?: it.toString()) }
  }

  companion object {
    fun present(value: Value): String = when (value.type) {
      ValueType.STRING -> "\"${value.valueString}\""
      // a function by its signature, not its whole text
      ValueType.FUNCTION -> value.valueString?.substringBefore('{')?.trim() ?: "function"
      else -> value.valueString ?: value.type.name.lowercase()
    }

    /**
     * Every value gets the same icon here, whereas the library's VariableView picks the icon by
     * the value's type, with separate icons for functions, arrays and primitives.
     */
    @JvmStatic
    fun getIcon(value: Value): Icon = com.intellij.icons.AllIcons.Debugger.Value

    @JvmStatic
    fun setObjectPresentation(value: ObjectValue, icon: Icon, node: XValueNode) {
      node.setPresentation(icon, value.className, value.valueString ?: value.className ?: "Object", true)
    }
  }
}

/** An object shown by a few of its properties: "Class {a: 1, b: "x"}". */
class CustomPropertiesValuePresentation(private val value: ObjectValue, private val properties: List<Variable>) : XValuePresentation() {
  override val type: String? get() = value.className

  override fun renderValue(renderer: XValueTextRenderer) {
    renderer.renderValue(properties.joinToString(", ", "${value.className ?: ""} {", "}") { "${it.name}: ${it.value?.let(VariableView::present)}" })
  }
}
