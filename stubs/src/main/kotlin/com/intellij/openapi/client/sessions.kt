// Stand-in for the host platform: the sessions of the clients connected to the application; this process has one,
// the frontend's session with the backend.
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

open class ClientAppSession(val clientId: ClientId, val isGuest: Boolean, val name: String, val rdProtocol: IProtocol)

object ClientSessionsUtil {
  private val frontend = ClientAppSession(ClientId("frontend"), true, "frontend", IProtocol(LifetimeDefinition()))

  fun getCurrentSession(application: Application): ClientAppSession = frontend
}
