// Stand-in for the host platform: the launcher's commands for the collaboration backend (the lobby stand-in, join links,
// guests, the session, the enterprise provisioner, the project-open activities) and what they print.
package host

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.connection.backend.CwmConnectionManagerHolder
import com.intellij.cwm.connection.backend.CwmConnectionManagerImpl
import com.intellij.cwm.connection.backend.internal.CwmEULA
import com.intellij.cwm.connection.backend.statistics.CwmSessionStatisticsManager
import com.intellij.cwm.plugin.common.connection.CodeWithMeSessionTerminationReasonsData
import com.intellij.cwm.plugin.common.connection.GuestTerminationReasonsData
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.options.CodeWithMeEnterpriseConfiguration
import com.intellij.cwm.plugin.options.CodeWithMeProvisionerState
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.ide.provisioner.ProvisionedServiceConfiguration
import com.intellij.platform.ide.provisioner.ProvisionedServiceConfigurationResult
import com.intellij.platform.ide.provisioner.ProvisionedServiceDescriptor
import com.intellij.platform.ide.provisioner.ProvisionedServiceRegistry
import com.intellij.platform.ide.provisioner.endpoint.AuthToken
import com.intellij.platform.ide.provisioner.endpoint.AuthTokenResult
import com.intellij.platform.ide.provisioner.endpoint.ServiceEndpoint
import com.intellij.platform.split.connection.SessionEndedReason
import com.jetbrains.codeWithMe.lobby.CodeWithMeFeature
import com.jetbrains.codeWithMe.model.codeWithMeConnectionExtModel
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.startup.ConnectionManagerProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import java.net.URI
import java.net.URL

/** The lobby stand-in the launcher started, and the guests it runs. */
object Cwm {
  var lobby: CwmLobby? = null
  val guests = LinkedHashMap<String, CwmGuest>()

  fun waitFor(seconds: Int = 30, done: () -> Boolean): Boolean {
    if (!Background.waitUntil(seconds.toLong(), done)) return false
    Background.awaitIdle()
    return true
  }

  fun options(argument: String): Map<String, String> =
    argument.split(' ').filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
}

private val Launcher.statistics get() = project.service<CwmSessionStatisticsManager>()

internal val cwmCommands: Map<String, Command>
  get() = mapOf(
    "cwm-lobby" to { argument ->
      val options = Cwm.options(argument)
      Cwm.lobby?.stop()
      val lobby = CwmLobby(options["build"] ?: "1700",
                           options["features"]?.split(',')?.map(CodeWithMeFeature::valueOf) ?: listOf(CodeWithMeFeature.DirectTcp, CodeWithMeFeature.WsRelay),
                           options["sessions"]?.toInt() ?: 5, options["guests"]?.toInt() ?: 3, options["minutes"]?.toLong())
      Cwm.lobby = lobby
      service<CodeWithMeSystemSettings>().setLobbyUrlToPropertiesComponent(URL(lobby.url))
      println("Lobby stand-in at ${lobby.url} (build ${lobby.build}); lobby URL setting points at it")
    },
    "cwm-enabled" to { service<CodeWithMeSystemSettings>().setCodeWithMeEnabled(it == "on") },
    "cwm-auto-accept" to { PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", (it == "on").toString()) },
    "cwm-eula" to { println("EULA accepted: ${CwmEULA.isAccepted()}") },
    "cwm-link" to { argument ->
      val manager = BackendJoinLinkManager.getInstance(project)
      val before = Host.events.size
      var link: String? = null
      manager.createJoinLink(argument == "debug") { link = CopyPasteManager.getInstance().contents }
      Background.awaitIdle()
      val newEvents = { Host.events.drop(before) }
      if (newEvents().any { it.startsWith("Progress:") || it.startsWith("Listening for direct") }) {
        Cwm.waitFor { link != null || newEvents().any { it.startsWith("Error dialog") || it.startsWith("Dialog [Sessions") && !it.endsWith("Retry") } }
      }
      println(link?.let { "Join link: $it (session ${manager.currentSessionId})" } ?: "No join link")
    },
    "cwm-guest" to { argument ->
      val name = argument.substringBefore(' ')
      val link = BackendJoinLinkManager.getInstance(project).getExistingJoinLink() ?: error("no join link")
      val guests = statistics.currentGuestsCount
      val guest = CwmGuest(name)
      val answer = guest.join(URI(link.toString()), Cwm.options(argument)["session"])
      if (answer == "accepted") {
        Cwm.guests[name] = guest
        Cwm.waitFor(10) { statistics.currentGuestsCount > guests }
      }
      println("Guest $name: $answer")
    },
    "cwm-disconnect" to { argument ->
      val disconnects = statistics.disconnectsCount
      val sessions = ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST)
      val reason = GuestTerminationReasonsData("KickedByHost", "The host disconnected you")
      if (argument == "all") {
        CwmConnectionManagerHolder.getInstance(project).connectionManager.disconnectAllClients(reason)
      }
      else {
        val session = ClientSessionsManager.getProjectSession(project, ClientId("Guest-$argument")) ?: error("no guest $argument")
        (session.service<ConnectionManagerProvider>().getConnectionManager() as CwmConnectionManagerImpl).disconnectClient(session.clientId, reason)
      }
      Cwm.waitFor(10) { statistics.disconnectsCount >= disconnects + (if (argument == "all") sessions.size else 1) }
      Cwm.guests.forEach { (name, guest) -> guest.received.forEach { println("Guest $name received: $it") }; guest.received.clear() }
    },
    "cwm-end" to {
      val manager = BackendJoinLinkManager.getInstance(project)
      val sessionId = manager.currentSessionId ?: error("no session")
      manager.terminateExistingJoinLink(CodeWithMeSessionTerminationReasonsData(SessionEndedReason.HostTerminated))
      Cwm.lobby?.let { lobby -> Cwm.waitFor(10) { lobby.sessions.none { it.id == sessionId && !it.removed } } }
      Cwm.guests.forEach { (name, guest) -> guest.received.forEach { println("Guest $name received: $it") }; guest.received.clear() }
      println("Session $sessionId ended; join link: ${manager.getExistingJoinLink()}")
    },
    "cwm-status" to {
      val manager = BackendJoinLinkManager.getInstance(project)
      println("Join link: ${manager.getExistingJoinLink()}")
      for (session in ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST)) {
        val model = session.appSession.protocol.codeWithMeConnectionExtModel
        val connection = model.connection.valueOrNull
        println("Guest ${session.appSession.name}: status=${connection?.sessionStatus?.value} freeSessionRemainingTimeMs=${connection?.freeSessionRemainingTimeMs?.value} " +
                "company=${model.companyName.value}")
      }
      Cwm.lobby?.sessions?.forEach {
        println("Lobby session ${it.id}: heartbeats=${it.heartbeats} removed=${it.removed} directPort=${it.request.directTcpLocalPort} " +
                "relay channels=${it.controlChannels.size} clients=${it.clients}")
      }
      Cwm.lobby?.authorizations?.distinct()?.forEach { println("Lobby was sent Authorization: $it") }
    },
    "cwm-stats" to {
      println("Sessions statistics: current guests=${statistics.currentGuestsCount} most guests=${statistics.maximumGuestsCount} disconnects=${statistics.disconnectsCount}")
    },
    "cwm-enterprise" to { argument ->
      val options = Cwm.options(argument)
      options["trust"]?.let { System.setProperty("jetbrains.tbe.trust", java.nio.file.Path.of(project.basePath).resolve(it).toString()) }
      options["endpoint"]?.let { endpoint ->
        val serverUrl = if (endpoint == "lobby") Cwm.lobby!!.url + "/api" else endpoint
        val headers = options.filterKeys { it != "trust" && it != "endpoint" }
        ProvisionedServiceRegistry.getInstance().register(ProvisionedServiceDescriptor("CWM", flowOf(
          ProvisionedServiceConfigurationResult.Success.ServiceProvisioned(ProvisionedServiceConfiguration(object : ServiceEndpoint {
            override val serverUrl = serverUrl
            override val authTokenFlow: Flow<AuthTokenResult> = flowOf(AuthTokenResult.Success(AuthToken(headers)))
            override fun reportAuthFailure(token: AuthToken) = Host.log("Provisioner: token refused by $serverUrl")
          })))))
      }
      val configuration = service<CodeWithMeEnterpriseConfiguration>()
      Cwm.waitFor(10) { configuration.enterpriseConfiguration.value != CodeWithMeProvisionerState.Loading }
      val state = configuration.enterpriseConfiguration.value
      println("Enterprise configuration: ${state.javaClass.simpleName}" + ((state as? CodeWithMeProvisionerState.Enterprise)?.endpoint?.serverUrl?.let { " at $it" } ?: ""))
      println("Company: ${configuration.companyName}; browser URL: ${configuration.browserUrl}")
    },
    "project-opened" to { argument ->
      Cwm.options(argument).forEach { (name, value) -> System.setProperty(name, value) }
      val activities = PluginXml.extensions<ProjectActivity>("com.intellij.postStartupActivity")
      runBlocking { activities.forEach { it.execute(project) } }
      println("Ran project-open activities: ${activities.joinToString { it.javaClass.simpleName }}")
      Cwm.options(argument)["codeWithMe.internal.createSessionJoinLinkFileOnProjectOpen"]?.let { file ->
        println("$file: ${java.io.File(file).takeIf { it.exists() }?.readText() ?: "(not written)"}")
      }
      Cwm.options(argument).keys.forEach(System::clearProperty)
    },
  )
