/*
 * Records the column of the first variable of a var statement into a shared int ref. Only the
 * first JS element visited decides, and the visit stops after it whatever that element was.
 */
package com.intellij.javascript.debugger

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.psi.PsiDocumentManager
import com.intellij.util.DocumentUtil
import kotlin.jvm.internal.Ref

internal class FirstVarColumnVisitor(
  private val manager: JavaScriptLineBreakpointManager,
  private val result: Ref.IntRef,
) : LineVisitor() {
  override fun visitJSElement(node: JSElement) {
    if (node is JSVarStatement && node.variables.isNotEmpty()) {
      PsiDocumentManager.getInstance(manager.debugProcess.session.project).getDocument(node.containingFile)?.let {
        val offset = node.variables[0].textRange.startOffset
        // The column is the offset within its line. For example, a variable at document offset 120
        // on a line starting at 100 gives 20. Without a document, the ref keeps its old value.
        result.element = offset - DocumentUtil.getLineStartOffset(offset, it)
      }
    }
    isStopped = true
  }
}
