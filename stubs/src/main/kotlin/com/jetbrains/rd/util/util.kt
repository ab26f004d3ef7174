// Stand-in for the rd library: small utilities (running an action with its failure logged, static services, log factory).
package com.jetbrains.rd.util

import kotlin.reflect.KClass

fun catch(action: () -> Unit) {
  try {
    action()
  }
  catch (e: Throwable) {
    System.err.println("caught: $e")
  }
}

interface ILoggerFactory

/** Process-wide instances of a type, the last pushed one in use. */
class Statics<T : Any> private constructor() {
  private val stack = ArrayList<T>()

  fun push(value: T) = synchronized(stack) { stack += value }

  companion object {
    private val all = HashMap<KClass<*>, Statics<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> of(type: KClass<T>): Statics<T> = synchronized(all) { all.getOrPut(type) { Statics<T>() } as Statics<T> }
  }
}
