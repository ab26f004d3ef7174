/*
 * Base for holders of debugger variables: subclasses supply the loader that fills the lookup
 * elements and the name-to-type map, which update refreshes by marking it dirty and loading again.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.lookup.LookupElement
import org.jetbrains.concurrency.AsyncValueLoader

abstract class VariablesHolder {
  val lookupElements: ArrayList<LookupElement> = ArrayList()
  protected val nameToPsiTypeName: HashMap<String, String> = HashMap()

  fun getTypeByName(variableName: String): String? {
    return nameToPsiTypeName[variableName]
  }

  protected abstract val variablesLoader: AsyncValueLoader<*>

  fun update() {
    variablesLoader.markDirty()
    // Marking dirty first makes get load again instead of returning the previous value.
    variablesLoader.get()
  }
}
