// Stand-in for the host platform: evaluates an expression typed in the debugger UI.
package com.intellij.xdebugger.evaluation

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.xdebugger.XSourcePosition
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import com.intellij.xdebugger.frame.XValue

/** Makes the editors in which expressions are typed (none here). */
open class XDebuggerEditorsProvider

abstract class XDebuggerEvaluator {
  interface XEvaluationCallback {
    fun evaluated(result: XValue)
    fun errorOccurred(errorMessage: String)
  }

  abstract fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?)

  /** The expression the UI evaluates at an offset of a document (hover, quick evaluate). */
  open fun getExpressionInfoAtOffsetAsync(project: Project, document: Document, offset: Int, sideEffectsAllowed: Boolean): Promise<ExpressionInfo?> =
    resolvedPromise(null)
}

/** The range of an expression in a document, with the expression to evaluate for it and the text to show. */
class ExpressionInfo @JvmOverloads constructor(val textRange: TextRange, val expressionText: String? = null, val displayText: String? = expressionText)
