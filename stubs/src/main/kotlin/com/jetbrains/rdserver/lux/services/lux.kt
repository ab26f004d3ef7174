// Stand-in for the remote-development backend: the windows the backend shows to clients through Lux (by id, some
// under direct transfer), and the robot service that sends input events to a client.
package com.jetbrains.rdserver.lux.services

import com.jetbrains.rd.ide.model.LxRobotEventType
import java.awt.Component
import java.awt.Point

class LuxAdapter(val window: Component?, val directTransfer: Boolean)

class LuxHostService {
  private val adapters = LinkedHashMap<Int, LuxAdapter>()

  @Synchronized
  fun getAdapter(id: Int): LuxAdapter? = adapters[id]

  @Synchronized
  fun adapters(): List<LuxAdapter> = adapters.values.toList()

  /** Shows the window to the clients; returns its id. */
  @Synchronized
  fun addWindow(window: Component, directTransfer: Boolean): Int = (adapters.size + 1).also { adapters[it] = LuxAdapter(window, directTransfer) }

  companion object {
    private val instance = LuxHostService()

    fun getInstance(): LuxHostService = instance
  }
}

interface RobotHostService {
  fun sendEvent(type: LxRobotEventType, buttons: Int, point: Point?, amount: Int, keyCode: Int)
}
