/*
 * Gives Window objects a custom summary. The chosen property names are packed into one array
 * expression, which is evaluated with the window bound as this, and the array's elements are
 * matched back to the names by index. Absent and undefined values and an empty name string are
 * dropped, and the rest are shown through doSetObjectPresentation.
 */
package com.jetbrains.debugger.wip

import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.javascript.debugger.doSetObjectPresentation
import com.intellij.xdebugger.frame.XValueNode
import org.jetbrains.concurrency.onSuccess
import org.jetbrains.debugger.ValueModifierUtil
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import java.util.Collections
import javax.swing.Icon

internal class BrowserJavaScriptDebuggerViewSupport(process: JavaScriptDebugProcess<*>) : JavaScriptDebuggerViewSupport(process) {
  override fun computeObjectSpecificPresentation(objectValue: ObjectValue, variable: Variable, context: VariableContext, node: XValueNode, icon: Icon, propertiesToShow: List<String>): Boolean {
    // Returning false leaves any non-Window object to other presentation logic.
    if ("Window" != objectValue.className) {
      return false
    }

    val builder = StringBuilder()
    builder.append("[")
    for (name in propertiesToShow) {
      if (name !== propertiesToShow[0]) {
        builder.append(", ")
      }
      builder.append("this")
      ValueModifierUtil.appendUnquotedName(builder, name)
    }
    builder.append("]")

    // Evaluation and property loading are asynchronous; the true returned below only claims the
    // node, which is filled once both steps succeed.
    context.evaluateContext.evaluate(builder.toString(), Collections.singletonMap<String, Value?>("this", objectValue), false).onSuccess(node) { result ->
      (result.value as ObjectValue).properties.onSuccess(node) { list ->
        val properties = ArrayList<Variable>(propertiesToShow.size)
        for (i in propertiesToShow.indices) {
          val name = propertiesToShow[i]
          val value = list[i].value
          // A value is skipped when it is absent or undefined, or when the name property holds a
          // null or empty string.
          if (value == null || value.type == ValueType.UNDEFINED || (value.type == ValueType.STRING && name == "name" && value.valueString.isNullOrEmpty())) {
            continue
          }

          properties.add(VariableImpl(name, value))
        }

        doSetObjectPresentation(node, properties, objectValue, icon)
      }
    }

    return true
  }
}
