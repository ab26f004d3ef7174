/*
 * For each guest app session, installs a fresh ConnectionModel in the session protocol's
 * connection extension model and mirrors the backend connection status service into it. Session
 * status and free-session remaining time are streamed for the session's lifetime, termination
 * requests become Terminated events only for the targeted client, and the enterprise company name
 * is published.
 */
package com.intellij.cwm.connection.backend

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.options.CodeWithMeEnterpriseConfiguration
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.codeWithMe.model.ConnectionModel
import com.jetbrains.codeWithMe.model.Terminated
import com.jetbrains.codeWithMe.model.codeWithMeConnectionExtModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdserver.core.RemoteClientSessionListener
import com.jetbrains.rdserver.core.protocol

private val logger = Logger.getInstance(BackendConnectionStatusSynchronizer::class.java)

internal class BackendConnectionStatusSynchronizer : RemoteClientSessionListener {

  override fun appSessionInitialized(lifetime: Lifetime, session: ClientAppSession) {
    // Host-side sessions are skipped; only guests receive connection status.
    if (!session.isGuest) return

    val protocol = session.protocol

    protocol.lifetime.onTermination { logger.info("Project level session protocol is terminated") }

    val backendStatusService = CwmConnectionStatusService.getInstance()
    val backendCodeWithMeConnectionExtModel = protocol.codeWithMeConnectionExtModel
    val frontendConnectionExtModel = backendCodeWithMeConnectionExtModel.connection
    // The model must be set before valueOrThrow reads it, otherwise that read would throw.
    frontendConnectionExtModel.set(ConnectionModel())
    val frontendStatus = frontendConnectionExtModel.valueOrThrow
    backendStatusService.sessionStatus.flowInto(lifetime, frontendStatus.sessionStatus)
    backendStatusService.freeSessionRemainingTimeMs.flowInto(lifetime, frontendStatus.freeSessionRemainingTimeMs)
    // terminateClient is one service-wide signal seen by every guest session; disconnectClient
    // fires it under the target's ClientId, so this check keeps other guests from receiving the
    // event.
    backendStatusService.terminateClient.advise(lifetime) {
      if (ClientId.current == session.clientId) {
        frontendStatus.terminated.fire(Terminated(it.reason, it.message))
      }
    }
    backendCodeWithMeConnectionExtModel.companyName.set(
      service<CodeWithMeEnterpriseConfiguration>().companyName
    )
  }
}
