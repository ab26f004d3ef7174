/*
 * Gives a guest project session the connection manager held by its project's
 * CwmConnectionManagerHolder, looked up by project on each request rather than stored.
 */
package com.intellij.cwm.connection.backend

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rdserver.startup.ConnectionManagerProvider
import com.jetbrains.rdserver.startup.RdServerConnectionManager

internal class GuestConnectionManagerProvider(session: ClientProjectSession) : ConnectionManagerProvider(session) {
  private val projectSession = session

  override fun getConnectionManager(): RdServerConnectionManager = CwmConnectionManagerHolder.getInstance(projectSession.project).connectionManager
}
