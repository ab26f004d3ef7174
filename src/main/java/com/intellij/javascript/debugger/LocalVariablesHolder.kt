/*
 * Fills console completion with the local variables of the current call frame. setCallFrame stores
 * the frame, and the loader later reads it and fetches the local scope's variables from the VM.
 * Under a read action, the loader rebuilds the inherited lookupElements and nameToPsiTypeName from
 * the variables that have a known type. Without a VM or a scope, both are emptied.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.javascript.debugger.console.getLocalScope
import com.intellij.openapi.application.runReadAction
import java.util.function.Supplier
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.AsyncValueLoader
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType

/**
 * The names of the local scope of the frame the console evaluates in, with their types; none without a frame.
 */
class LocalVariablesHolder(private val vmSupplier: Supplier<Vm?>) : VariablesHolder() {
  /**
   * Volatile, so a frame set on one thread is seen by the loader when it reads the frame on
   * another.
   */
  @Volatile
  private var callFrame: CallFrame? = null

  fun setCallFrame(callFrame: CallFrame?) {
    this.callFrame = callFrame
  }

  override val variablesLoader: AsyncValueLoader<Boolean> = object : AsyncValueLoader<Boolean>() {
    override fun isCancelOnReject() = true

    override fun load(promise: AsyncPromise<Boolean>): Promise<Boolean> {
      val scope = callFrame?.let(::getLocalScope)
      // Clearing before resolving with true means a missing VM or frame leaves no stale names from
      // an earlier pause.
      if (vmSupplier.get() == null || scope == null) {
        runReadAction { lookupElements.clear(); nameToPsiTypeName.clear() }
        return Promises.resolvedPromise(true)
      }
      return scope.variables.then { variables ->
        runReadAction {
          lookupElements.clear()
          nameToPsiTypeName.clear()
          for (variable in variables) {
            // A variable whose value is missing, undefined or null gets no completion entry.
            val psiType = variable.value.backendTypeNameToPsiTypeName() ?: continue
            // put returns null only for a name not seen before, so among duplicate names the first
            // one's lookup element stays while the map keeps the last one's type.
            if (nameToPsiTypeName.put(variable.name, psiType) == null) {
              var element = LookupElementBuilder.create(variable.name)
              variable.value?.let { element = element.withIcon(VariableView.getIcon(it)) }
              lookupElements.add(element)
            }
          }
        }
        true
      }
    }
  }
}

/** The JavaScript type name of a VM value, as completion names it; none for a missing value, undefined or null. */
internal fun Value?.backendTypeNameToPsiTypeName(): String? = when (this?.type) {
  null, ValueType.UNDEFINED, ValueType.NULL -> null
  // An ObjectValue with a class name gives that name; any other object or node value gives Object.
  ValueType.OBJECT, ValueType.NODE -> (this as? ObjectValue)?.className ?: "Object"
  ValueType.NUMBER -> "number"
  ValueType.STRING -> "string"
  ValueType.BOOLEAN -> "boolean"
  ValueType.FUNCTION -> "Function"
  ValueType.ARRAY -> "Array"
  ValueType.SYMBOL -> "symbol"
  ValueType.BIGINT -> "bigint"
}
