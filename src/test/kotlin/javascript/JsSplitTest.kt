/*
 * Runs page debugging in split mode, where the host asks a client to start, list and stop
 * browsers. It checks the client's messages among the host events. run skips the test without
 * Chromium, builds a launcher on the temp folder, and returns only the events its commands added.
 * splitOff sets the split registry value back to false after each test, so later tests run with it
 * off.
 */
package javascript

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Split mode: the browser runs on the client, which the host asks over the host-to-client channel, as the launcher does. */
class JsSplitTest {
  @TempDir
  lateinit var folder: Path

  @AfterEach
  fun splitOff() = Registry.setValue("js.debugger.browser.split", false)

  private fun run(vararg commands: String): List<String> {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chromium")), "Chromium is not installed")
    val launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    commands.forEach { launcher.run(it) }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  @Test
  fun `a page debugged in split mode stops in the client's browser, evaluates there, and stopping stops that browser`() {
    Files.writeString(folder.resolve("index.html"), "<html><head><script src=\"app.js\"></script></head></html>\n")
    Files.writeString(folder.resolve("app.js"), "function twice(n) {\n  const r = n * 2;\n  return r;\n}\ntwice(21);\n")
    val events = run("js-split on", "js-config $folder/index.html", "js-breakpoint app.js:3", "js-page debug", "js-evaluate r + 1", "js-stop browser")
    assertTrue(events.any { it.startsWith("Client starts Chrome") }, events.toString())
    val pause = events.single { it.startsWith("Paused in") }.lines().map { it.trim() }
    assertEquals(listOf("frame: twice, app.js:3", "frame: anonymous, app.js:5"), pause.subList(1, 3))
    assertTrue("Evaluated r + 1 = 43" in events, events.toString())
    // The stop message must name a browser of the session rather than end with ": none".
    assertTrue(events.any { it.startsWith("Client stops the browser of session") && !it.endsWith(": none") }, events.toString())
  }

  @Test
  fun `the browser chooser of an npm configuration lists the client's browsers`() {
    val events = run("js-split on", "js-npm-browser")
    // The chooser's entries come from the client's answer for its CHROME browsers.
    assertTrue("Client lists its CHROME browsers: Chrome" in events, events.toString())
  }
}
