// Stand-in for the rd library: lifetimes, which end what is bound to them (nested lifetimes, actions, coroutines).
package com.jetbrains.rd.util.lifetime

import host.Background
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class Lifetime internal constructor(parent: Lifetime?) {
  private val actions = ArrayList<() -> Unit>()
  @Volatile
  internal var alive = true
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Background.pool)

  init {
    parent?.onTermination { (this as LifetimeDefinition).terminate() }
  }

  /** Runs the action when this lifetime ends (at once if it has ended). */
  fun onTermination(action: () -> Unit) {
    synchronized(actions) {
      if (alive) {
        actions += action
        return
      }
    }
    action()
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition(this)

  internal fun end() {
    val toRun = synchronized(actions) {
      if (!alive) return
      alive = false
      actions.toList().also { actions.clear() }
    }
    toRun.asReversed().forEach { runCatching(it).onFailure { e -> System.err.println("lifetime termination action failed: $e") } }
    coroutineScope.cancel()
  }

  companion object {
    val Eternal: Lifetime = LifetimeDefinition(null)
  }
}

class LifetimeDefinition internal constructor(parent: Lifetime?) : Lifetime(parent) {
  constructor() : this(null)

  val lifetime: Lifetime get() = this

  fun terminate() = end()
}

val Lifetime.isAlive: Boolean get() = alive

val Lifetime.isNotAlive: Boolean get() = !alive

/** Gives a fresh lifetime on each next(), ending the one given before. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition? = null

  @Synchronized
  fun next(): LifetimeDefinition {
    current?.terminate()
    return parent.createNested().also { current = it }
  }
}
