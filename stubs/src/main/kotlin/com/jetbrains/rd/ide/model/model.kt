// Stand-in for the remote-development protocol model: the backend daemon's state as the client sees it, and the Lux
// robot model, whose calls reach the client's robot (it performs the event there; here it is kept and printed).
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.impl.RdCall
import host.Host

enum class BackendDaemonStateEnum { ANALYZING, UP_TO_DATE }

enum class LxRobotEventType { MousePress, MouseRelease, MouseMove, MouseWheel, KeyPress, KeyRelease }

data class LxPoint(val x: Int, val y: Int)

data class LxRobotEvent(val type: LxRobotEventType, val buttons: Int, val point: LxPoint?, val amount: Int, val keyCode: Int)

class LuxRobotModel {
  val received: MutableList<LxRobotEvent> = mutableListOf()

  val robotEvent: RdCall<LxRobotEvent, Unit> = RdCall { event ->
    Host.log("Robot event on ${Thread.currentThread().name.substringBefore(" @")}: $event")
    synchronized(received) { received += event }
  }
}

val IProtocol.luxRobotModel: LuxRobotModel
  get() = getOrCreateExtension(LuxRobotModel::class.java) { LuxRobotModel() }
