/*
 * Drives the Code With Me backend through launcher commands against a local CwmLobby and CwmGuest
 * clients. It checks join links, guest admission, disconnects, ending the session, enterprise
 * headers and the session statistics. Dialog answers are queued with Host.answer before the
 * command that shows the dialog, and are used in the order the dialogs appear. Outcomes are read
 * from Host.events, often sliced from a size taken just before a step. Each test starts with fresh
 * collaboration services and an empty answer queue. Teardown makes each joined guest leave,
 * disposes the project and stops and clears the lobby and the guest registry.
 */
package cwm

import com.intellij.codeWithMe.ClientId
import com.intellij.cwm.connection.backend.statistics.CwmSessionStatisticsManager
import com.intellij.cwm.plugin.common.connection.CwmConnectionStatusService
import com.intellij.cwm.plugin.join.BackendJoinLinkManager
import com.intellij.cwm.plugin.options.CodeWithMeEnterpriseConfiguration
import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.components.service
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.provisioner.ProvisionedServiceRegistry
import com.jetbrains.codeWithMe.model.SessionStatus
import com.jetbrains.codeWithMe.model.codeWithMeConnectionExtModel
import com.jetbrains.rdserver.core.protocol
import host.Cwm
import host.CwmGuest
import host.CwmLobby
import host.Host
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path

class CollaborationBackendTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var launcher: Launcher
  private val project: Project get() = launcher.project
  private val manager get() = BackendJoinLinkManager.getInstance(project)
  private val lobby: CwmLobby get() = Cwm.lobby!!
  /**
   * Every guest made through join or in a test is kept here so tearDown can make it leave.
   */
  private val guests = ArrayList<CwmGuest>()

  @BeforeEach
  fun setUp() {
    // The application's collaboration services and settings start anew for each test.
    listOf(PropertiesComponent::class.java, CodeWithMeSystemSettings::class.java, CodeWithMeEnterpriseConfiguration::class.java,
           CwmConnectionStatusService::class.java, ProvisionedServiceRegistry::class.java).forEach(ApplicationManager.getApplication().container::drop)
    // Drains answers an earlier test left unused, so a stale Accept or OK cannot answer this
    // test's dialogs.
    while (Host.nextAnswer() != null) Unit
    launcher = Launcher(Project(Files.createDirectories(folder.resolve("project"))))
  }

  @AfterEach
  fun tearDown() {
    guests.forEach(CwmGuest::leave)
    project.dispose()
    // The lobby is stopped and cleared so the next test's cwm-lobby starts a new one.
    Cwm.lobby?.stop()
    Cwm.lobby = null
    Cwm.guests.clear()
  }

  /**
   * Host.events grows through a test. Callers pass the size taken before a step to see only what
   * that step logged.
   */
  private fun events(from: Int) = Host.events.drop(from)

  /** Starts the lobby stand-in and makes a link, accepting the agreement and the permissions. */
  private fun lobbyLink(lobbyOptions: String = ""): URI {
    // The options go to cwm-lobby as they are, for example guests=2 or minutes=30.
    launcher.run("cwm-lobby $lobbyOptions")
    Host.answer("Accept")
    Host.answer("OK")
    launcher.run("cwm-link lobby")
    // The link is read back from the manager. The non-null assertion fails the test if cwm-link
    // made none.
    return manager.getExistingJoinLink()!!
  }

  /**
   * Returns the guest's outcome as text, such as accepted or refused: followed by a reason.
   */
  private fun join(name: String, sessionId: String? = null): String =
    CwmGuest(name).also { guests += it }.join(manager.getExistingJoinLink()!!, sessionId)

  private val statistics get() = project.service<CwmSessionStatisticsManager>()

  /**
   * Polls through Cwm.waitFor with a limit of 10 until the statistics count exactly count current
   * guests, and fails the test otherwise.
   */
  private fun awaitGuests(count: Int) = assertTrue(Cwm.waitFor(10) { statistics.currentGuestsCount == count })

  @Test
  fun `a lobby join link is made from the lobby's session and the listener's port, copied, and announced`() {
    val from = Host.events.size
    val link = lobbyLink()
    val session = lobby.sessions.single()
    // Everything before the fragment must be the lobby URL, a slash and the lobby session's id.
    assertEquals("${lobby.url}/${session.id}", link.toString().substringBefore('#'))
    assertTrue(link.fragment.startsWith("p=IU&fp="))
    assertEquals(link.toString(), CopyPasteManager.getInstance().contents)
    // Binding the session's direct TCP port must fail, which shows that the backend already
    // listens there.
    assertTrue(ServerSocket().runCatching { bind(java.net.InetSocketAddress(session.request.directTcpLocalPort!!)) }.isFailure, "the direct port listens")
    assertTrue(events(from).any { it.startsWith("FUS session.created session=${session.id}") })
    assertTrue(Cwm.waitFor(5) { session.heartbeats > 0 && session.controlChannels.size == 1 }, "registered, with the relay's control channel open")
  }

  @Test
  fun `a debug join link goes to the local socket listener`() {
    val port = ServerSocket(0).use { it.localPort }
    // The property makes the backend listen on the port just freed. It is cleared in finally so
    // later tests do not see it.
    System.setProperty("codeWithMe.internal.listenPortOnProjectOpen", port.toString())
    try {
      Host.answer("Accept")
      Host.answer("OK")
      launcher.run("cwm-link debug")
    }
    finally {
      System.clearProperty("codeWithMe.internal.listenPortOnProjectOpen")
    }
    assertEquals("debug://127.0.0.1:$port", CopyPasteManager.getInstance().contents)
    // The debug session's id is 22 A characters.
    assertEquals("A".repeat(22), manager.currentSessionId)
    assertEquals("accepted", join("dora"))
  }

  @Test
  fun `guests are asked or accepted per the setting, refused past the limit or with another session's id, and disconnected`() {
    // guests=2 caps the session at two guests, which is why carol is refused with GuestLimit
    // below.
    lobbyLink("guests=2")
    // Only one Accept is queued. It answers alice's join request, and eve's request then finds no
    // answer and is declined.
    Host.answer("Accept")
    assertEquals("accepted", join("alice"))
    assertEquals("refused: Declined", join("eve"))
    // With automatic acceptance on, bob joins and no dialog line is logged.
    PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", "true")
    val from = Host.events.size
    assertEquals("accepted", join("bob"))
    assertFalse(events(from).any { it.startsWith("Dialog") })
    assertEquals("refused: GuestLimit", join("carol"))
    // A session id the backend does not know is refused even though the link itself is valid.
    assertTrue(join("mallory", "A".repeat(22)).startsWith("refused: SessionId AAAAAAAAAAAAAAAAAAAAAA is unknown"))
    awaitGuests(2)

    // After bob is disconnected only alice remains. Then disconnect all ends alice too, and the
    // last two termination lines show bob first, both with KickedByHost.
    launcher.run("cwm-disconnect bob")
    awaitGuests(1)
    assertEquals(listOf("Guest-alice"), ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).map { it.clientId.value })
    launcher.run("cwm-disconnect all")
    awaitGuests(0)
    assertEquals(listOf("Guest bob terminated: KickedByHost The host disconnected you", "Guest alice terminated: KickedByHost The host disconnected you"),
                 Host.events.filter { it.startsWith("Guest ") && "terminated" in it }.takeLast(2))
  }

  @Test
  fun `ending the session drops the guests, announces the end and removes the lobby session`() {
    lobbyLink()
    PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", "true")
    assertEquals("accepted", join("alice"))
    awaitGuests(1)
    val sessionId = manager.currentSessionId!!
    val from = Host.events.size
    // Ending the session removes the link, marks the lobby session removed, terminates alice with
    // HostTerminated and logs session.finished with maxGuests=1.
    launcher.run("cwm-end")
    assertNull(manager.getExistingJoinLink())
    assertTrue(lobby.sessions.single().removed)
    assertTrue(ClientSessionsManager.getProjectSessions(project, ClientKind.GUEST).isEmpty())
    assertTrue(events(from).any { it == "Guest alice terminated: HostTerminated " })
    assertTrue(events(from).any { it.startsWith("FUS session.finished session=$sessionId maxGuests=1") })
  }

  @Test
  fun `guests see the session's status and the company, and enterprise requests carry the provisioned headers`() {
    // The trust file supplies the company name that guests are shown below.
    Files.writeString(folder.resolve("project/trust.json"), """{"companyName": "Acme", "browserUrl": "https://cwm.acme.test"}""")
    launcher.run("cwm-lobby minutes=30")
    // Sends enterprise calls to the lobby with Authorization Token-7. The lobby records each
    // request's Authorization, so distinct must give Token-7 alone.
    launcher.run("cwm-enterprise trust=trust.json endpoint=lobby Authorization=Token-7")
    Host.answer("Accept")
    Host.answer("OK")
    launcher.run("cwm-link lobby")
    PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", "true")
    assertEquals("accepted", join("alice"))
    awaitGuests(1)

    val model = ClientSessionsManager.getProjectSession(project, ClientId("Guest-alice"))!!.appSession.protocol.codeWithMeConnectionExtModel
    assertEquals("Acme", model.companyName.value)
    assertEquals(SessionStatus.Active, model.connection.valueOrNull!!.sessionStatus.value)
    // minutes=30 limits the free session, so the remaining time must lie between 1 ms and 30
    // minutes.
    assertTrue(model.connection.valueOrNull!!.freeSessionRemainingTimeMs.value!! in 1..30 * 60_000L)
    assertEquals(listOf("Token-7"), lobby.authorizations.distinct())
    // Cleared so the property does not carry over to later tests.
    System.clearProperty("jetbrains.tbe.trust")
  }

  @Test
  fun `opening a project with the join link file property writes the link there, over an old one`() {
    launcher.run("cwm-lobby")
    val file = folder.resolve("link.txt")
    Files.writeString(file, "an old link")
    // The property is passed to project-opened. The old file text is replaced by the link, not
    // appended to.
    launcher.run("project-opened codeWithMe.internal.createSessionJoinLinkFileOnProjectOpen=$file")
    assertEquals(manager.getExistingJoinLink().toString(), Files.readString(file))
    assertTrue(Files.readString(file).startsWith("${lobby.url}/${lobby.sessions.single().id}#"))
  }

  @Test
  fun `the statistics count the session's guests and disconnects`() {
    lobbyLink()
    PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", "true")
    join("alice")
    join("bob")
    awaitGuests(2)
    launcher.run("cwm-disconnect alice")
    // After alice leaves there is 1 current guest, a maximum of 2 and one disconnect.
    assertEquals(listOf(1, 2, 1), listOf(statistics.currentGuestsCount, statistics.maximumGuestsCount, statistics.disconnectsCount))
    // The lobby's client list is updated later than the statistics, hence the wait until only bob
    // remains.
    assertTrue(Cwm.waitFor(5) { lobby.sessions.single().clients == listOf("bob") })
  }

  @Test
  fun `a guest is counted when it connects, while the lobby reports still retry`() {
    lobbyLink()
    PropertiesComponent.getInstance().setValue("codeWithMe.acceptGuestsAutomatically", "true")
    val port = lobby.sessions.single().request.directTcpLocalPort!!
    // With the lobby stopped, dan joins straight at the backend's direct port using the current
    // session id.
    lobby.stop()
    Cwm.lobby = null
    assertEquals("accepted", CwmGuest("dan").also { guests += it }.join(URI("debug://127.0.0.1:$port"), manager.currentSessionId))
    launcher.run("cwm-disconnect dan")
    assertTrue(Cwm.waitFor(10) { Host.events.any { it.startsWith("FUS guest.disconnected") && "client=Guest-dan" in it } })
    // The disconnect event carries guests=1: dan was counted on connecting even though the lobby
    // was down.
    assertTrue(Host.events.last { it.startsWith("FUS guest.disconnected") }.contains(" guests=1 "))
    // Afterwards there are 0 current guests, a maximum of 1 and one disconnect.
    assertEquals(listOf(0, 1, 1), listOf(statistics.currentGuestsCount, statistics.maximumGuestsCount, statistics.disconnectsCount))
  }

  @Test
  fun `with the agreement declined no link is made`() {
    launcher.run("cwm-lobby")
    // Decline answers the agreement, so neither a link nor a lobby session is made.
    Host.answer("Decline")
    launcher.run("cwm-link lobby")
    assertNull(manager.getExistingJoinLink())
    assertTrue(lobby.sessions.isEmpty())
    // OK does not fit the agreement dialog. That dialog closes without an answer, which counts as
    // declining.
    Host.answer("OK")
    launcher.run("cwm-link lobby")
    assertNull(manager.getExistingJoinLink(), "the agreement is asked again, and no answer declines it")
  }

  @Test
  fun `an old lobby build, the lobby's sessions limit, a declined permission and the disabled setting stop the link`() {
    // build=1650 is below the required 1698, so cwm-link ends with that message.
    launcher.run("cwm-lobby build=1650")
    Host.answer("Accept")
    Host.answer("OK")
    launcher.run("cwm-link lobby")
    assertTrue(Host.events.last().contains("build 1698 or later is required"))
    launcher.run("cwm-lobby sessions=0")
    // With no sessions allowed, the log shows the limit dialog twice: answered Retry the first
    // time, closed the second.
    listOf("OK", "Retry", "OK").forEach(Host::answer)
    val from = Host.events.size
    launcher.run("cwm-link lobby")
    assertEquals(listOf("Retry", "(closed)"), events(from).filter { it.startsWith("Dialog [Sessions Limit Reached]") }.map { it.substringAfterLast("-> ") })
    launcher.run("cwm-lobby")
    launcher.run("cwm-link lobby")
    // No answer is left in the queue, so the guest permissions dialog closes and no link is made.
    assertTrue(Host.events.last().let { it.startsWith("Dialog [Guest Permissions]") && it.endsWith("(closed)") })
    // Once the setting is off, cwm-link stops at an error dialog before any session is made.
    launcher.run("cwm-enabled off")
    launcher.run("cwm-link lobby")
    assertEquals("Error dialog [Code With Me]: Code With Me is disabled", Host.events.last())
    assertNull(manager.getExistingJoinLink())
    assertTrue(lobby.sessions.isEmpty())
  }
}
