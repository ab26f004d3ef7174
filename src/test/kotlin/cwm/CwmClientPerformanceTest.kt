/*
 * Feeds performance playback scripts to the client through PerformancePlaybackRunner and checks
 * the lines each command logs in Host.events. Each test starts with a temporary folder of three
 * text files and a cleared log. run therefore returns every line logged so far in the test, not
 * only that run's lines. The tests show which commands the client runs itself, which it passes on
 * to the backend, and that lines without a leading % are dropped. A failing command logs Failed
 * and the script goes on, and the client's provider supplies its own wait command.
 */
package cwm

import com.intellij.cwm.guest.performanceTesting.ClientCommandProvider
import com.intellij.cwm.guest.performanceTesting.commands.WaitForFinishedCodeAnalysisOnClientCommand
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.performancePlugin.CommandProvider
import com.jetbrains.performancePlugin.PerformancePlaybackRunner
import com.jetbrains.thinclient.connection.ClientConnectionStorageService
import host.Host
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration.Companion.milliseconds

class CwmClientPerformanceTest {
  @TempDir
  lateinit var folder: Path
  private val project by lazy { Project(folder) }

  @BeforeEach
  fun files() {
    Files.writeString(folder.resolve("notes.txt"), "greet the world\nsay greet again\n")
    Files.writeString(folder.resolve("app.txt"), "greet here, greeting there\n")
    Files.writeString(folder.resolve("Dockerfile"), "FROM alpine AS base\nENTRYPOINT run.sh\n")
    Host.events.clear()
  }

  @AfterEach
  fun close() = project.dispose()

  private fun run(vararg lines: String): List<String> {
    service<PerformancePlaybackRunner>().runScript(project, lines.joinToString("\n"))
    // The log is copied under its lock, so the returned list does not change afterwards.
    return synchronized(Host.events) { Host.events.toList() }
  }

  /**
   * On failure the message names the missing line and shows the whole log.
   */
  private fun List<String>.assertHas(vararg expected: String) = expected.forEach { line -> assertTrue(line in this) { "$line not in $this" } }

  @Test
  fun `a script runs each client command, hands backend lines to the backend and drops the rest`() {
    // a note has no leading %, so it is not run as a command.
    val events = run(
      "%openFile notes.txt", "%goto 1 3", "%doComplete", "%findUsages",
      "%openFile -file Dockerfile -useNewWaitForCodeAnalysisCode", "%goto 2 1", "%altEnter Add exec|false", "%altEnter Add exec",
      "%waitForFinishedCodeAnalysis", "%waitForReOpenedFile -file Dockerfile", "%waitForVfsRefreshSelectedEditor",
      "%transportDelay 200", "%awaitSpeculativeRequests", "%startProfile snap", "%stopProfile", "%buildOnBackend all", "a note",
    )
    events.assertHas(
      "Analysis of notes.txt: 0 problem(s)", "Done: %openFile notes.txt", "Lookup: greet", "Done: %doComplete",
      "Found usages: 3", "  app.txt:1: greet here, greeting there", "  notes.txt:2: say greet again",
      "Alt+Enter popup: [Add exec]", "Alt+Enter invokes: Add exec", "Done: %waitForFinishedCodeAnalysis",
      "Done: %waitForReOpenedFile -file Dockerfile", "Backend ran: %reloadFiles ${folder.toRealPath().resolve("Dockerfile").toString().replace('\\', '/')}",
      "Speculative requests done: 1", "Client profiling started: %startProfile snap", "Backend ran: %startProfile snap",
      "Client profiling stopped: %stopProfile", "Backend ran: %stopProfile", "Backend ran: %buildOnBackend all",
    )
    assertTrue(events.any { it.startsWith("Span openFile: ") && it.endsWith("filePath=Dockerfile") })
    // exec appears once, so only one of the two altEnter lines applied the fix.
    assertEquals("FROM alpine AS base\nENTRYPOINT exec run.sh\n", Files.readString(folder.resolve("Dockerfile")))
    val transport = ClientConnectionStorageService.getInstance().wireStorage
      .getTransportOrNull(ClientSessionsUtil.getCurrentSession(application).clientId)!!.transport
    // The delay from transportDelay 200 is set on the current session's transport.
    assertEquals(200.milliseconds, transport.delay)
    assertTrue(events.none { "a note" in it })
  }

  @Test
  fun `a failed command ends with its error and the script goes on`() {
    // The first run opens notes.txt. Deleting the file before the second run makes findUsages fail
    // on the backend.
    run("%openFile notes.txt", "%goto 1 1")
    Files.delete(folder.resolve("notes.txt"))
    val events = run("%findUsages", "%findUsages -position 3", "%altEnter Remove all", "%transportDelay soon", "%awaitSpeculativeRequests")
    events.assertHas(
      "Failed: %findUsages: java.io.FileNotFoundException: ${folder.toRealPath().resolve("notes.txt").toString().replace('\\', '/')} does not exist on the backend",
      "Done: %awaitSpeculativeRequests",
    )
    // The -position argument is refused in split mode.
    assertTrue(events.any { it.startsWith("Failed: %findUsages -position 3: Position argument does not work in the split mode.") })
    // The deleted file offers no fixes, so Remove all is looked for among an empty list.
    assertTrue("Failed: %altEnter Remove all: Remove all is not found among []" in events)
    assertTrue(events.any { it.startsWith("Failed: %transportDelay soon: ") })
  }

  @Test
  fun `the client's command replaces the host's one listed under the same name`() {
    val provider = CommandProvider.EP_NAME.extensionList.filterIsInstance<ClientCommandProvider>().single()
    // The provider maps a command name to a factory taking the line and a number. For this name it
    // builds the client's own wait command.
    assertTrue(provider.commands.getValue("%waitForFinishedCodeAnalysis")("%waitForFinishedCodeAnalysis", 1) is WaitForFinishedCodeAnalysisOnClientCommand)
  }
}
