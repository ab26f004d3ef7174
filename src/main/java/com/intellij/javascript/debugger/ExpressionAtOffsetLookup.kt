/*
 * Works out the expression to evaluate at a document offset, as a suspend function object.
 * Documents that belong to the global evaluator are answered by it directly. Otherwise, inside a
 * read action, the PSI file is offered to each JavaScriptDebugAware extension that can handle it,
 * the first non-null promise wins, and a generic offset lookup is the fallback. The resulting
 * promise is awaited after the read action ends.
 */
package com.intellij.javascript.debugger

import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.concurrency.await

/**
 * Either returns suitable expression at given [offset] or returns null if there's no suitable expression.
 */
internal class ExpressionAtOffsetLookup(
  private val debugProcess: JavaScriptDebugProcess<*>,
  private val document: Document,
  private val offset: Int,
  private val project: Project,
  private val evaluator: ChromeEvaluator,
) : suspend (CoroutineScope) -> ExpressionInfo? {
  override suspend fun invoke(scope: CoroutineScope): ExpressionInfo? {
    val globalEvaluator = debugProcess.globalEvaluator
    if (globalEvaluator.isDocumentForEvaluation(document)) {
      return globalEvaluator.getValueInfoByOffset(offset)
    }
    // The read action only produces a promise, and awaiting it afterwards keeps the read lock from
    // being held while the promise completes.
    val expressionPromise: Promise<ExpressionInfo?> = readAction {
      // With no PSI file for the document, the whole lookup returns null.
      val file = PsiDocumentManager.getInstance(project).getPsiFile(document) ?: return@readAction null
      for (contributor in JavaScriptDebugAware.EP_NAME.getExtensionList()) {
        if (contributor.canGetEvaluationInfo(file)) {
          // If no element exists at the offset, the lookup stops with null instead of trying the
          // remaining contributors or the fallback.
          val element = file.findElementAt(offset) ?: return@readAction null
          val info = contributor.getEvaluationInfo(element, document, evaluator)
          if (info != null) {
            return@readAction info
          }
        }
      }
      // Reached only when no contributor returned info. The fallback result is wrapped in an
      // already-resolved promise, which may hold null.
      val expressionInfo = JSDebuggerSupportUtils.getExpressionAtOffset(document, file, offset)
      Promises.resolvedPromise(expressionInfo)
    } ?: return null

    return expressionPromise.await()
  }
}
