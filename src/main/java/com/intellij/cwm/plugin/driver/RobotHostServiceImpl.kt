/*
 * Sends robot input events through the session protocol's lux robot model. sendEvent packs the
 * type, buttons, optional point, amount and key code into an LxRobotEvent, then starts the send in
 * a coroutine instead of waiting for it.
 */
package com.intellij.cwm.plugin.driver

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.client.ClientAppSession
import com.jetbrains.rd.ide.model.LuxRobotModel
import com.jetbrains.rd.ide.model.LxRobotEvent
import com.jetbrains.rd.ide.model.LxRobotEventType
import com.jetbrains.rd.ide.model.luxRobotModel
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.services.RobotHostService

import java.awt.Point

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class RobotHostServiceImpl(val session: ClientAppSession) : RobotHostService, LifetimedService() {
  @Suppress("UnstableApiUsage")
  private val luxRobotModel: LuxRobotModel
    get() = session.protocol.luxRobotModel

  @Suppress("UnstableApiUsage")
  override fun sendEvent(type: LxRobotEventType, buttons: Int, point: Point?, amount: Int, keyCode: Int) {
    // A null point stays null in the event; otherwise it is converted with toLx.
    val event = LxRobotEvent(type, buttons, point?.toLx(), amount, keyCode)

    // The send runs on the EDT with ModalityState.any(), so it is not held back by a modal dialog,
    // and it runs in the service lifetime's coroutine scope.
    serviceLifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      luxRobotModel.robotEvent.startSuspending(event)
    }
  }
}
