package com.intellij.cwm.plugin.common.connection

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.platform.split.connection.SessionEndedReason
import com.jetbrains.codeWithMe.model.SessionStatus
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/**
 * The host's view of its session, which each guest's connection model follows, and the signal that ends a guest's
 * connection (fired under that guest's client id).
 */
@Service(Service.Level.APP)
class CwmConnectionStatusService {
  val sessionStatus = Property(SessionStatus.NotStarted)
  /**
   * Starts as null, before any remaining time is known.
   */
  val freeSessionRemainingTimeMs = Property<Long?>(null)
  val terminateClient = Signal<GuestTerminationReasonsData>()

  companion object {
    fun getInstance(): CwmConnectionStatusService = service()
  }
}

data class GuestTerminationReasonsData(val reason: String, val message: String?)

data class CodeWithMeSessionTerminationReasonsData(val reason: SessionEndedReason, val message: String? = null) {
  /**
   * Only the enum constant's name reaches the guest data. Renaming a SessionEndedReason constant
   * changes what guests receive.
   */
  fun toGuestTerminationReasonsData(): GuestTerminationReasonsData = GuestTerminationReasonsData(reason.name, message)
}
