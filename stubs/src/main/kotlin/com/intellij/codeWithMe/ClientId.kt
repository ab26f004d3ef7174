// Stand-in for the host platform: the id of the client (the host's own user or a guest) that the current code runs for.
package com.intellij.codeWithMe

import kotlinx.coroutines.asContextElement

data class ClientId(val value: String) {
  companion object {
    internal val local = ThreadLocal<ClientId?>()
    val ownerId: ClientId = ClientId("Host")

    val current: ClientId get() = local.get() ?: ownerId

    /**
     * Never null in this stub, unlike the platform's, which gives null when unset.
     */
    val currentOrNull: ClientId? get() = current

    fun <T> withClientId(clientId: ClientId, action: () -> T): T {
      val previous = local.get()
      local.set(clientId)
      try {
        return action()
      }
      finally {
        local.set(previous)
      }
    }
  }
}

/** Runs a coroutine as [this] client: ClientId.current gives it on every thread the coroutine runs on. */
fun ClientId.asContextElement(): kotlin.coroutines.CoroutineContext = ClientId.local.asContextElement(this)
