// Stand-in for the remote-development platform: the Swing components of a session converted to backend controls,
// by data id.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.client.ClientAppSession
import java.awt.Component

class ConverterStorage {
  private val components = LinkedHashMap<Int, Component>()

  @Synchronized
  fun tryGetComponentByDataId(dataId: Int): Component? = components[dataId]

  /** Converts the component to a backend control; returns its data id. */
  @Synchronized
  fun register(component: Component): Int = (components.size + 1).also { components[it] = component }

  @Synchronized
  private fun idOf(component: Component): Int? = components.entries.firstOrNull { it.value === component }?.key

  companion object {
    private val storages = HashMap<ClientAppSession, ConverterStorage>()

    fun getInstance(session: ClientAppSession): ConverterStorage = synchronized(storages) { storages.getOrPut(session) { ConverterStorage() } }

    fun getComponentId(component: Component, session: ClientAppSession): Int? = getInstance(session).idOf(component)
  }
}
