// Stand-in for the UI-test driver: a connection to the backend IDE. The backend runs in this process, so a remote
// service is the backend's application service of the class @Remote names, called by method name.
package com.intellij.driver.client

import com.intellij.openapi.application.ApplicationManager
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import kotlin.reflect.KClass

annotation class Remote(val value: String)

interface Driver {
  fun <T : Any> service(clazz: KClass<T>): T

  companion object {
    fun create(): Driver = object : Driver {
      override fun <T : Any> service(clazz: KClass<T>): T {
        val target = Class.forName(clazz.java.getAnnotation(Remote::class.java).value)
        val instance = ApplicationManager.getApplication().getService(target)
        @Suppress("UNCHECKED_CAST")
        return Proxy.newProxyInstance(clazz.java.classLoader, arrayOf(clazz.java)) { _, method, args ->
          val arguments = args ?: emptyArray()
          try {
            target.methods.first { it.name == method.name && it.parameterCount == arguments.size }.invoke(instance, *arguments)
          }
          catch (e: InvocationTargetException) {
            throw e.targetException
          }
        } as T
      }
    }
  }
}
