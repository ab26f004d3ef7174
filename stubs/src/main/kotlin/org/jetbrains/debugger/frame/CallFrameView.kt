// Stand-in for the script-debugger library: a call frame as the debugger UI shows it (its name and place, the
// variables of its local and block scopes, its evaluator).
package org.jetbrains.debugger.frame

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.ColoredTextContainer
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.ScopeType
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise

class CallFrameView(val callFrame: CallFrame,
                    override val viewSupport: DebuggerViewSupport,
                    val script: Script?,
                    private val sourceInfo: SourceInfo? = null,
                    val isInLibraryContent: Boolean = false,
                    override val vm: Vm? = null,
                    val methodReturnValue: Variable? = null) : XStackFrame(), VariableContext {
  override val evaluateContext get() = callFrame.evaluateContext

  override val sourcePosition: XSourcePosition? get() = sourceInfo

  override val evaluator: XDebuggerEvaluator by lazy { viewSupport.createFrameEvaluator(this) }

  override fun computeChildren(node: XCompositeNode) {
    // Only the local and block scopes are read, and their variables are merged into one flat list
    // after the return value. The library's CallFrameView also lists the frame's other scopes,
    // such as closure and global, as groups of their own.
    val scopes = callFrame.variableScopes.filter { it.type == ScopeType.LOCAL || it.type == ScopeType.BLOCK }
    var all: Promise<List<Variable>> = resolvedPromise(listOfNotNull(methodReturnValue))
    for (scope in scopes) all = all.thenAsync { before -> scope.variables.then { before + it } }
    all.onSuccess { variables ->
      val list = XValueChildrenList()
      variables.forEach { list.add(VariableView(it, this)) }
      node.addChildren(list, true)
    }.onError { node.setErrorMessage(it.message ?: it.toString()) }
  }

  /** The names of the scope's variables are the VM's own. */
  fun getMemberFilter(scope: org.jetbrains.debugger.Scope): Promise<org.jetbrains.debugger.MemberFilter> =
    resolvedPromise(object : org.jetbrains.debugger.MemberFilter {
      override fun sourceNameToRaw(name: String): String? = null
    })

  override fun customizePresentation(component: ColoredTextContainer) {
    val name = callFrame.functionName?.ifEmpty { null } ?: "anonymous"
    val place = sourceInfo?.let { "${it.file.name}:${it.line + 1}" } ?: "${script?.url?.toDecodedForm() ?: "?"}:${callFrame.line + 1}"
    component.append("$name, $place")
  }
}
