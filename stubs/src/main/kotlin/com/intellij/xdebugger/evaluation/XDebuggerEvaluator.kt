// Stand-in for the host platform: evaluates an expression typed in the debugger UI.
package com.intellij.xdebugger.evaluation

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XValue

abstract class XDebuggerEvaluator {
  interface XEvaluationCallback {
    fun evaluated(result: XValue)
    fun errorOccurred(errorMessage: String)
  }

  abstract fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?)
}
