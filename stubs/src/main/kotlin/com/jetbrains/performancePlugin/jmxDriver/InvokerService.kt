// Stand-in for the performance-testing plug-in's UI-test driver: the references to objects a driver client can address.
package com.jetbrains.performancePlugin.jmxDriver

import com.intellij.driver.model.transport.Ref

class InvokerService {
  private val references = LinkedHashMap<String, Any>()

  @Synchronized
  fun putReference(value: Any): Ref {
    val hash = System.identityHashCode(value)
    val ref = Ref((references.size + 1).toString(), value.javaClass.name, hash, "${value.javaClass.name}@${Integer.toHexString(hash)}")
    references[ref.id()] = value
    return ref
  }

  companion object {
    private val instance = InvokerService()

    fun getInstance(): InvokerService = instance
  }
}
