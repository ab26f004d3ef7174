// Stand-in for the host platform: the sessions of the clients connected to the application (the frontend's session with
// the backend in a client process) and to each project (the guests of a collaboration session on the host).
package com.intellij.openapi.client

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.Application
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import host.Container
import java.util.concurrent.CopyOnWriteArrayList

enum class ClientKind { ALL, GUEST }

open class ClientAppSession(val clientId: ClientId, val isGuest: Boolean, val name: String, val rdProtocol: IProtocol)

class ClientProjectSession(val appSession: ClientAppSession, val project: Project) {
  val clientId: ClientId get() = appSession.clientId
  val isGuest: Boolean get() = appSession.isGuest
  private val container = Container(project, this)

  fun <T> getService(serviceClass: Class<T>): T = container.getService(serviceClass)

  fun dispose() = container.dispose()
}

object ClientSessionsManager {
  private val projectSessions = CopyOnWriteArrayList<ClientProjectSession>()

  fun getProjectSessions(project: Project, kind: ClientKind): List<ClientProjectSession> =
    projectSessions.filter { it.project == project && (kind == ClientKind.ALL || it.isGuest) }

  fun getProjectSession(project: Project, clientId: ClientId): ClientProjectSession? =
    projectSessions.firstOrNull { it.project == project && it.clientId == clientId }

  fun add(session: ClientProjectSession) { projectSessions += session }

  fun remove(session: ClientProjectSession) {
    projectSessions -= session
    session.dispose()
  }
}

object ClientSessionsUtil {
  private val frontend = ClientAppSession(ClientId("frontend"), true, "frontend", IProtocol(LifetimeDefinition()))

  /**
   * Always gives the one fixed frontend session, whatever the application, whereas the platform
   * gives the current client's session.
   */
  fun getCurrentSession(application: Application): ClientAppSession = frontend

  fun sessions(project: Project, kind: ClientKind): List<ClientProjectSession> = ClientSessionsManager.getProjectSessions(project, kind)
}
