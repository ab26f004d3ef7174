/*
 * Evaluates expressions in the debugger's global context and remembers the object values it prints
 * to a console, so they can be inspected again by text position. printAndStoreValueToInspect
 * prints a value and, for objects, records the printed range together with a label and the object
 * in a segment list guarded by a mutex. evaluate checks whether the position lies in an in-memory
 * light file that is not a VM script and, if a stored range covers that offset, returns the stored
 * object instead of asking the VM. getValueInfoByOffset exposes the same ranges as expression
 * info, and clearValues empties them.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.scripts.VmScriptFile
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Document
import com.intellij.testFramework.LightVirtualFile
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.ExpressionInfo
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.await
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.EvaluateContext
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.VariableContext
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value

internal class GlobalEvaluator(private val debuggerViewSupport: DebuggerViewSupport, private val vmConnection: VmConnection<*>)
  : ChromeEvaluator(object : VariableContext {
  override val evaluateContext: EvaluateContext
    get() {
      // The context is read from the connection on every access, so it follows the current VM and
      // throws while no VM is available.
      val vm = vmConnection.vm
      return vm?.evaluateContext ?: throw IllegalStateException("global evaluation context is null, vm $vm, vm class ${vm?.javaClass?.name}")
    }

  override fun watchableAsEvaluationExpression() = false

  override val viewSupport: DebuggerViewSupport
    get() = debuggerViewSupport

  override val vm: Vm?
    get() = vmConnection.vm
}) {
  private val valuesMutex = Mutex()
  // Each entry pairs a label with an object and is tied to a start and end offset in the console
  // text; every read and write goes through valuesMutex.
  private val values = SegmentList.SegmentListWithData<Pair<String, ObjectValue>>()
  private val valuesDocument = AtomicReference<Document?>(null)

  fun isDocumentForEvaluation(document: Document): Boolean = document == valuesDocument.get()

  suspend fun clearValues() {
    valuesMutex.withLock {
      values.clear()
    }
  }

  suspend fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, consoleView: ConsoleView) {
    if (value !is ObjectValue) {
      consoleView.print(value.valueString!!, contentType)
    }
    else {
      val valueString = getObjectValueDescription(value)
      val consoleViewDocument = (consoleView as? LanguageConsoleImpl)?.historyViewer?.document
      // The first object print binds this evaluator to that console document; later prints only
      // assert that the same document is used, which isDocumentForEvaluation relies on.
      if (!valuesDocument.compareAndSet(null, consoleViewDocument)) {
        Logger.getInstance(GlobalEvaluator::class.java).assertTrue(valuesDocument.get() == consoleViewDocument)
      }
      valuesMutex.withLock {
        // The range is taken from the console size before printing, so it covers exactly the text
        // printed below under the same lock; e.g. contentSize 120 and a 10-character description
        // store offsets 120 to 130.
        val startOffset = consoleView.contentSize
        // The label is the evaluated expression when one is given, otherwise the printed
        // description itself.
        values.add(Pair(expression ?: valueString, value), startOffset, startOffset + valueString.length)
        consoleView.print(valueString, contentType)
      }
    }
  }

  override fun evaluate(expression: String, expressionPosition: XSourcePosition?): Promise<EvaluateResult> {
    val debugProcess = getDebugProcess(context)
    return debugProcess.sessionScope.async(CoroutineName("GlobalEvaluator.evaluate")) {
      // expressions in the console history resolve to the objects stored when they were printed
      val value = if (expressionPosition?.file is LightVirtualFile && expressionPosition.file !is VmScriptFile) {
        valuesMutex.withLock {
          values.getValueByOffset(expressionPosition.offset)?.second
        }
      }
      else {
        null
      }
      if (value != null) {
        EvaluateResult(value)
      }
      else {
        // No stored object covers the offset, so the expression is sent to the VM through the
        // inherited evaluation.
        super@GlobalEvaluator.evaluate(expression, expressionPosition).await()
      }
    }.toPromise()
  }

  suspend fun getValueInfoByOffset(offset: Int): ExpressionInfo? {
    return valuesMutex.withLock {
      val rangeIndex = values.getRangeIndex(offset)
      // An index of -1 means no stored range contains the offset.
      if (rangeIndex == -1) {
        return@withLock null
      }
      else {
        return@withLock ExpressionInfo(values.createRange(rangeIndex), values.getValueByIndex(rangeIndex).first)
      }
    }
  }
}
