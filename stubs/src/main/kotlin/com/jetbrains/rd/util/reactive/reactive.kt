// Stand-in for the rd library: reactive properties and signals that the rd protocol keeps in sync between host and guest.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList

open class Signal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  fun fire(value: T) = handlers.forEach { it(value) }

  open fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    handlers += handler
    lifetime.onTermination { handlers -= handler }
  }
}

/** A value with its changes; advising gives the current value first. */
class Property<T>(initial: T) {
  private val changes = Signal<T>()

  @Volatile
  var value: T = initial
    private set

  fun set(newValue: T) {
    value = newValue
    changes.fire(newValue)
  }

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    changes.advise(lifetime, handler)
    handler(value)
  }
}

/** A property that may have no value yet. */
class OptProperty<T : Any> {
  private val changes = Signal<T>()

  @Volatile
  var valueOrNull: T? = null
    private set

  fun set(newValue: T) {
    valueOrNull = newValue
    changes.fire(newValue)
  }

  fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    changes.advise(lifetime, handler)
    valueOrNull?.let(handler)
  }
}

val <T : Any> OptProperty<T>.valueOrThrow: T get() = valueOrNull ?: error("property has no value")

/** Copies the source's value into the target now and on each change, while the lifetime lasts. */
fun <T> Property<T>.flowInto(lifetime: Lifetime, target: Property<T>) = advise(lifetime) { target.set(it) }

/** Whether a scheduler runs its work in the order it was queued. */
enum class ExecutionOrder { Sequential, OutOfOrder, Unknown }
