/*
 * Counts guest project sessions by calling the session-level statistics service when one is
 * initialized and again before it is destroyed.
 */
package com.intellij.cwm.connection.backend.statistics

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.service
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteClientSessionListener

internal class CwmStatisticsRemoteClientSessionListener : RemoteClientSessionListener {
  override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
    // Only guest sessions are counted; all other session kinds are ignored, both here and on
    // destroy.
    if (session.isGuest) {
      session.service<CwmGuestsConnectionStatisticsManager>().onGuestConnected()
    }
  }

  override fun beforeProjectSessionDestroyed(session: ClientProjectSession) {
    if (session.isGuest) {
      session.service<CwmGuestsConnectionStatisticsManager>().onGuestDisconnected()
    }
  }
}
