/*
 * Debugs web pages and NW.js apps in a local headless Chromium through the launcher's `js-*`
 * commands. Each test writes `index.html` and `app.js`, runs a command sequence on a fresh
 * project, and checks the events the host showed in the meantime. Pause events list the frames and
 * variables, one per line after their header. Tests that need a browser are skipped when
 * `/usr/bin/chromium` is not executable.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Debugs pages in the headless Chromium of this machine through the JavaScript Debug configuration, as the launcher does. */
class BrowserDebugTest {
  @TempDir
  lateinit var folder: Path

  private val app = """
    function total(items) {
      let sum = 0;
      for (const item of items) {
        sum += item;
      }
      return sum;
    }

    const prices = [3, 4, 5];
    const result = total(prices);
    try {
      JSON.parse("{oops");
    } catch (e) {
      console.log("caught", e.name);
    }
    document.title = "Total " + result;
    setTimeout(() => { null.boom(); }, 100);
  """.trimIndent()

  @BeforeEach
  fun page() {
    // Each test starts its own browser (a browser an earlier test closed may still be going away on its port).
    com.intellij.ide.browsers.WebBrowserManager.getInstance().getBrowsers().forEach {
      // Unsets the stored debugging port of every known browser.
      com.intellij.ide.util.PropertiesComponent.getInstance().unsetValue("js.chrome.debugger.port.${it.id}")
    }
    Files.writeString(folder.resolve("index.html"), "<html><head><title>Prices</title><script src=\"app.js\"></script></head></html>\n")
    Files.writeString(folder.resolve("app.js"), app + "\n")
  }

  /**
   * Uses an assumption, so the test is skipped instead of failed when the browser is missing.
   */
  private fun needsChromium() = assumeTrue(Files.isExecutable(Path.of("/usr/bin/chromium")), "Chromium is not installed")

  /** Runs the commands on a new project in the folder and gives what the host was shown meanwhile. */
  private fun run(vararg commands: String): List<String> {
    val launcher = Launcher(Project(folder))
    // `Host.events` is read under its own lock, both for the start size and the slice, so only
    // events from these commands are returned.
    val start = synchronized(Host.events) { Host.events.size }
    commands.forEach { launcher.run(it) }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  private fun List<String>.pauses() = filter { it.startsWith("Paused in") }

  @Test
  fun `a page stops at its breakpoint with frames and variables and evaluates in the paused frame`() {
    needsChromium()
    val events = run("js-config $folder/index.html", "js-breakpoint app.js:6", "js-page debug", "js-evaluate sum * 2", "js-stop browser")
    val pause = events.pauses().single().lines().map { it.trim() }
    assertEquals(listOf("frame: total, app.js:6", "frame: anonymous, app.js:10"), pause.subList(1, 3))
    assertTrue("variable: sum = 12" in pause, pause.toString())
    // Evaluated in the paused frame, so `sum` is 12 and the result is 24.
    assertTrue("Evaluated sum * 2 = 24" in events, events.toString())
  }

  @Test
  fun `an exception breakpoint for all exceptions stops at a caught one, for uncaught ones only at an uncaught one`() {
    needsChromium()
    val all = run("js-exception-breakpoint all", "js-config $folder/index.html", "js-page debug", "js-stop browser")
    assertEquals("frame: anonymous, app.js:12", all.pauses().first().lines()[1].trim())
    val uncaught = run("js-exception-breakpoint uncaught", "js-config $folder/index.html", "js-page debug", "js-stop browser")
    assertEquals("frame: anonymous, app.js:17", uncaught.pauses().first().lines()[1].trim())
  }

  @Test
  fun `reload in browser reloads the page and the breakpoint stops again`() {
    needsChromium()
    val events = run("js-config $folder/index.html", "js-breakpoint app.js:6", "js-page debug", "js-reload", "js-stop browser")
    assertEquals(2, events.pauses().count { it.contains("frame: total, app.js:6") }, events.toString())
  }

  @Test
  fun `a configuration from context carries the page's URL and the editor turns paths into URLs and back`() {
    val events = run("js-context index.html", "js-config localhost:8080/index.html", "js-config $folder/index.html")
    val port = org.jetbrains.builtInWebServer.BuiltInWebServer.port()
    // A page taken from the context is served by the built-in web server under the project
    // folder's name.
    assertTrue("Configuration index.html from index.html: uri=http://localhost:$port/${folder.fileName}/index.html, from this context: true" in events, events.toString())
    assertTrue(events.any { it.contains("uri=http://localhost:8080/index.html ") && it.endsWith("shows http://localhost:8080/index.html") }, events.toString())
    assertTrue(events.any { it.contains("uri=file://$folder/index.html ") && it.endsWith("shows $folder/index.html") }, events.toString())
  }

  @Test
  fun `run opens the page in the client's browser through the host-to-client command`() {
    needsChromium()
    val events = run("js-config $folder/index.html", "js-page run")
    assertTrue("Client opens file://$folder/index.html in Chrome" in events, events.toString())
    assertTrue("Client shows the page titled \"Total 12\"" in events, events.toString())
  }

  @Test
  fun `an NW_js app folder or packaged file is checked, started with a debugging port and its main page debugged`() {
    needsChromium()
    val appFolder = Files.createDirectories(folder.resolve("notes"))
    Files.writeString(appFolder.resolve("package.json"), """{"name": "notes", "main": "index.html"}""")
    Files.writeString(appFolder.resolve("index.html"), "<html><head><script src=\"main.js\"></script></head></html>\n")
    Files.writeString(appFolder.resolve("main.js"), "function count(list) {\n  const n = list.length;\n  return n;\n}\nsetTimeout(() => count([1, 2]), 1500);\n")
    val events = run("js-breakpoint notes/main.js:3", "js-nwjs notes", "js-stop")
    assertTrue(events.pauses().single().contains("variable: n = 2"), events.toString())
    // The same app packaged as a .nw (zip) file is unpacked to find its main page.
    java.util.zip.ZipOutputStream(Files.newOutputStream(folder.resolve("notes.nw"))).use { zip ->
      Files.list(appFolder).forEach { zip.putNextEntry(java.util.zip.ZipEntry(it.fileName.toString())); Files.copy(it, zip) }
    }
    // The breakpoint keeps the `notes/main.js` path even though the app now comes from the `.nw`
    // file.
    val packed = run("js-breakpoint notes/main.js:3", "js-nwjs notes.nw", "js-stop")
    assertTrue(packed.pauses().single().contains("variable: n = 2"), packed.toString())
  }

  @Test
  fun `stopping closes the tab, a later session reuses the browser, and stopping that one closes the browser`() {
    needsChromium()
    val events = run("js-config $folder/index.html", "js-breakpoint app.js:6", "js-page debug", "js-stop tab", "js-page debug", "js-stop browser")
    val browsers = events.filter { it.startsWith("Browser on port") }
    // The port is read from the first browser event and must match in both events.
    val port = browsers[0].substringAfter("port ").substringBefore(":")
    assertEquals(listOf("Browser on port $port: pages: (none)", "Browser on port $port: not answering"), browsers)
    // The second session in the reused browser stops at the breakpoint again.
    assertEquals(2, events.pauses().size, events.toString())
  }

  @Test
  fun `a browser that cannot be found and an NW_js app without package json are refused with their messages`() {
    Files.createDirectories(folder.resolve("empty"))
    // Points the Chrome path at a file that doesn't exist. The `finally` clears it so later tests
    // find the real browser.
    System.setProperty("browser.chrome.path", folder.resolve("no-browser").toString())
    try {
      val launcher = Launcher(Project(folder))
      launcher.run("js-config $folder/index.html")
      // The failure is captured as an exception from the command and compared by its message.
      val error = runCatching { launcher.run("js-page debug") }.exceptionOrNull()
      assertEquals("Could not find a browser to debug in: configure Chrome in the browser settings", error?.message)
    }
    finally {
      System.clearProperty("browser.chrome.path")
    }
    // The `empty` folder has no `package.json`, so starting it as an NW.js app is refused.
    val error = runCatching { Launcher(Project(folder)).run("js-nwjs empty") }.exceptionOrNull()
    assertEquals("Cannot find package.json in the NW.js app folder", error?.message)
  }
}
