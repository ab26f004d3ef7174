package com.intellij.cwm.connection.backend

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.startup.ConnectionManagerProvider
import com.jetbrains.rdserver.startup.RdServerConnectionManager

internal class GuestConnectionManagerProvider(session: ClientProjectSession) : ConnectionManagerProvider(session) {
  private val projectSession = session

  /**
   * Throws ClassCastException if the project's connection manager is not an
   * RdServerConnectionManager.
   */
  override fun getConnectionManager(): RdServerConnectionManager = CwmConnectionManagerHolder.getInstance(projectSession.project).connectionManager as RdServerConnectionManager
}
