/*
 * Message-bus listener, subscribed per session by CwmSessionStatisticsManager, that logs guest
 * transport connects and disconnects under the current join link's session id. On connect it also
 * stores the transport info on the guest's project session statistics service.
 */
package com.intellij.cwm.connection.backend.statistics

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.platform.split.connection.protocol.transport.WireTransportListener
import com.intellij.platform.split.connection.protocol.transport.creator.TransportInfo
import com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.CodeWithMeLifecycleLogger

internal class CwmStatisticsGuestTransportListener(val project: Project) : WireTransportListener {
  override fun transportConnected(clientId: ClientId, transport: TransportInfo) {
    // With no project session for this client, storing is skipped, but the connect event is still
    // logged.
    ClientSessionsManager.getProjectSession(project, clientId)?.let { session ->
      session.service<CwmGuestsConnectionStatisticsManager>().lastTransportInfo = transport
    }

    // Without join link data or a session id, an error is logged and the event is dropped.
    val sessionId = BackendJoinLinkManager.getInstance(project).joinLinkData?.sessionId
    if (sessionId == null) {
      logger<CwmStatisticsGuestTransportListener>().error("sessionId is null when transportConnected")
      return
    }
    CodeWithMeLifecycleLogger.onTransportConnected(sessionId, clientId, transport.transportType)
  }

  /**
   * Disconnects log the event only; lastTransportInfo keeps the last connected transport.
   */
  override fun transportDisconnected(clientId: ClientId, transport: TransportInfo) {
    val sessionId = BackendJoinLinkManager.getInstance(project).joinLinkData?.sessionId
    if (sessionId == null) {
      logger<CwmStatisticsGuestTransportListener>().error("sessionId is null when transportDisconnected")
      return
    }
    CodeWithMeLifecycleLogger.onTransportDisconnected(sessionId, clientId, transport.transportType)
  }
}
