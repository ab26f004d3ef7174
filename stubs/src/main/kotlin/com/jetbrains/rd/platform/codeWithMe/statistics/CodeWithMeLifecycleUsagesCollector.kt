// Stand-in for the remote-development platform: the usage statistics of collaboration sessions (each event printed and kept).
package com.jetbrains.rd.platform.codeWithMe.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.platform.split.connection.SessionEndedReason
import com.intellij.platform.split.connection.TransportType
import host.Host

object CodeWithMeLifecycleUsagesCollector {
  object CodeWithMeLifecycleLogger {
    fun onCwmSessionCreated(sessionId: String, telephonyEnabledOnSessionStart: Boolean, permissions: Any, isRemoteDevSession: Boolean, controlWebSocketUri: String?) =
      Host.log("FUS session.created session=$sessionId telephony=$telephonyEnabledOnSessionStart permissions=$permissions remoteDev=$isRemoteDevSession relay=$controlWebSocketUri")

    fun onCwmSessionFinished(sessionId: String, maxParticipants: Int, durationMinutes: Int, disconnects: Int, reason: SessionEndedReason) =
      Host.log("FUS session.finished session=$sessionId maxGuests=$maxParticipants minutes=$durationMinutes disconnects=$disconnects reason=$reason")

    fun onCwmGuestConnected(sessionId: String, clientId: ClientId, guests: Int, permissions: Any, transportType: TransportType, isRemoteDevSession: Boolean) =
      Host.log("FUS guest.connected session=$sessionId client=${clientId.value} guests=$guests permissions=$permissions transport=$transportType remoteDev=$isRemoteDevSession")

    fun onCwmGuestDisconnected(sessionId: String, clientId: ClientId, guests: Int, connectedMinutes: Int) =
      Host.log("FUS guest.disconnected session=$sessionId client=${clientId.value} guests=$guests minutes=$connectedMinutes")

    fun onTransportConnected(sessionId: String, clientId: ClientId, transportType: TransportType) =
      Host.log("FUS transport.connected session=$sessionId client=${clientId.value} transport=$transportType")

    fun onTransportDisconnected(sessionId: String, clientId: ClientId, transportType: TransportType) =
      Host.log("FUS transport.disconnected session=$sessionId client=${clientId.value} transport=$transportType")
  }
}
