/*
 * Loads the properties of the debuggee's global object for completion. The loader gets the VM from
 * the supplier, evaluates "this" in the VM's global evaluate context, reads the resulting object's
 * properties and, under a read action, fills the inherited name-to-type map and lookup list. It
 * rejects when there is no VM or no global evaluate context, and otherwise resolves to true.
 * Objects created by the evaluation are released in onProcessed, which runs on success and on
 * failure.
 */
package com.intellij.javascript.debugger

import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.openapi.application.runReadAction
import com.intellij.codeInsight.lookup.LookupElementBuilder
import java.util.function.Supplier
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue

class GlobalVariablesHolder(
  vmSupplier: Supplier<Vm?>,
) : VariablesHolder() {

  override val variablesLoader: AsyncValueLoader<Boolean> = object : AsyncValueLoader<Boolean>() {
    override fun isCancelOnReject() = true

    override fun load(promise: AsyncPromise<Boolean>): Promise<Boolean> {
      val vm = vmSupplier.get()
      if (vm == null) {
        promise.setError("vm disconnected")
        return promise
      }

      val nonFrameEvaluateContext = vm.evaluateContext
      if (nonFrameEvaluateContext == null) {
        promise.setError("vm global evaluate unsupported")
        return promise
      }

      // Evaluation results are tracked under a value manager named after the console handler
      // class, so the releaseObjects call at the end frees them.
      val evaluateContext = nonFrameEvaluateContext.withValueManager(JavaScriptDebuggerConsoleExecuteActionHandler::class.java.getSimpleName())
      return evaluateContext
        .evaluate("this")
        .thenAsync { evalResult ->
          val value = evalResult.value
          // A primitive or missing global has no properties to collect, so loading still counts as
          // finished.
          if (value !is ObjectValue) {
            return@thenAsync Promises.resolvedPromise<Boolean>(true)
          }

          // Nothing is added if the VM disconnected while the properties were loading, or if there
          // are none.
          value.properties.then { properties ->
            if (!(vmSupplier.get() == null || properties.isEmpty())) {
              runReadAction {
                for (property in properties) {
                  val name = property.name
                  // Properties whose value maps to no PSI type name are skipped entirely.
                  val psiType = property.value.backendTypeNameToPsiTypeName() ?: continue
                  // A null result from put means the name was new, so a name reported twice gets
                  // only one lookup element.
                  if (nameToPsiTypeName.put(name, psiType) == null) {
                    var element = LookupElementBuilder.create(name)
                    property.value?.let { element = element.withIcon(VariableView.getIcon(it)) }
                    lookupElements.add(element)
                  }
                }
              }
            }
            true
          }
        }
        .onProcessed {
          evaluateContext.releaseObjects()
        }
    }
  }
}
