/*
 * Drives console links and page debugging through the launcher against node and the headless
 * Chromium. Each test notes the size of Host.events, runs commands on one launcher, and asserts on
 * the events added after that point. The first test turns node's inspector line into a link whose
 * click attaches a session. The other two serve the folder from a small node HTTP server and read
 * its URL from the console's first link. One of them clicks that URL with and without Ctrl+Shift,
 * and the other maps the folder to it so a TypeScript breakpoint binds through a source map.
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
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Console links that start debugging, and source maps preloaded from a folder mapped to a page's URL, as the launcher runs them. */
class JsLinksTest {
  @TempDir
  lateinit var folder: Path

  /** Runs the commands on a new project in the folder and gives what the host was shown meanwhile. */
  private fun run(launcher: Launcher, vararg commands: String): List<String> {
    // Taken under the lock of the shared event list; events before this index came from earlier
    // commands or tests.
    val start = synchronized(Host.events) { Host.events.size }
    // Commands run in order on the same launcher, so later clicks and stops act on the sessions
    // that earlier commands started.
    commands.forEach { launcher.run(it) }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  /** A page server of the folder in node that prints its URL; Chromium started anew. */
  private fun servePage(): Launcher {
    // Every caller needs Chromium, so the check lives here and skips the test when Chromium is
    // absent.
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chromium")), "Chromium is not installed")
    // Forgetting each browser's stored debugger port makes the next page debug start a new
    // Chromium instead of reaching an old port.
    com.intellij.ide.browsers.WebBrowserManager.getInstance().getBrowsers().forEach {
      com.intellij.ide.util.PropertiesComponent.getInstance().unsetValue("js.chrome.debugger.port.${it.id}")
    }
    // Listening on port 0 lets the system choose a free port, and the printed line is the only
    // place the test learns it. The server answers "/" with index.html and other paths with files
    // of the folder, and a missing file gives 404.
    Files.writeString(folder.resolve("server.js"), """
      const http = require('http'), fs = require('fs'), path = require('path');
      http.createServer((q, r) => fs.readFile(path.join(__dirname, q.url === '/' ? 'index.html' : q.url), (e, d) => { r.writeHead(e ? 404 : 200); r.end(d); }))
        .listen(0, '127.0.0.1', function () { console.log('Serving at http://127.0.0.1:' + this.address().port + '/'); });
    """.trimIndent())
    // Nothing is started here; callers start the server with "console-process node server.js" on
    // the returned launcher.
    return Launcher(Project(folder))
  }

  @Test
  fun `a Debugger listening line attaches a Node session that stops at a breakpoint`() {
    Files.writeString(folder.resolve("calc.js"), "const answer = 6 * 7;\nconsole.log('answer', answer);\n")
    val events = run(Launcher(Project(folder)), "js-breakpoint calc.js:2", "console-process node --inspect-brk=0 calc.js", "console-click 1",
                     "js-stop nothing")
    assertTrue(events.any { it.startsWith("  link 1: ws://127.0.0.1:") }, events.joinToString("\n"))
    val pause = events.single { it.startsWith("Paused in ws://127.0.0.1:") }
    assertTrue("frame: anonymous, calc.js:2" in pause && "variable: answer = 42" in pause, pause)
  }

  @Test
  fun `a local URL is counted as shown, and Ctrl+Shift+click debugs its page in a temporary configuration that the next click reuses`() {
    Files.writeString(folder.resolve("index.html"), "<html><head><script src=\"app.js\"></script></head></html>\n")
    Files.writeString(folder.resolve("app.js"), "const where = 'page';\ndebugger;\n")
    val launcher = servePage()
    // Two URLs are printed, the server's local one and example.com, yet exactly one shown event is
    // expected.
    val shown = run(launcher, "console-process node server.js", "console-line see http://example.com/ too")
    assertEquals(1, shown.count { it == "Usage event js.debugger.session.entrypoint.debuggable.url.shown" }, shown.joinToString("\n"))
    // Three clicks in all: a plain one, then a Ctrl+Shift one, then, after js-stop tab, a second
    // Ctrl+Shift one that is expected to reuse the configuration the first created.
    val events = run(launcher, "console-click 1", "console-click 1 ctrl+shift", "js-stop tab", "console-click 1 ctrl+shift", "js-configs", "js-stop browser")
    // The URL is the link text after "link 1: " up to the first space.
    val url = shown.first { it.startsWith("  link 1: ") }.substringAfter(": ").substringBefore(" ")
    // The plain click is expected to open the URL in a browser.
    assertTrue("Open in browser: $url" in events, events.joinToString("\n"))
    // Three clicks are made, but exactly two clicked events are expected.
    assertEquals(2, events.count { it == "Usage event js.debugger.session.entrypoint.debuggable.url.clicked" }, events.joinToString("\n"))
    assertEquals(2, events.count { it.startsWith("Paused in") && "frame: anonymous, ${url}app.js:2" in it }, events.joinToString("\n"))
    val settings = com.intellij.execution.RunManager.getInstance(launcher.project).allSettings
    // Only one configuration exists, pointing at the URL, so the second Ctrl+Shift click did not
    // add another.
    assertEquals(listOf(url), settings.map { (it.configuration as com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration).uri })
    assertTrue(settings.single().isTemporary)
  }

  @Test
  fun `the maps in the folder mapped to the page's URL bind a breakpoint in a source before its script runs`() {
    Files.createDirectories(folder.resolve("src"))
    Files.createDirectories(folder.resolve("dist"))
    Files.writeString(folder.resolve("src/app.ts"), "interface Point { x: number; y: number }\n\nfunction norm(p: Point): number {\n" +
                                                     "  const squared: number = p.x * p.x + p.y * p.y;\n  return Math.sqrt(squared);\n}\n\n" +
                                                     "const result: number = norm({ x: 3, y: 4 });\nconsole.log(\"norm\", result);\n")
    Files.writeString(folder.resolve("dist/app.js"), "\"use strict\";\nfunction norm(p) {\n    const squared = p.x * p.x + p.y * p.y;\n" +
                                                      "    return Math.sqrt(squared);\n}\nconst result = norm({ x: 3, y: 4 });\nconsole.log(\"norm\", result);\n" +
                                                      "//# sourceMappingURL=app.js.map\n")
    // The map relates dist/app.js to src/app.ts. The breakpoint line and the expected frames below
    // depend on it matching both texts.
    Files.writeString(folder.resolve("dist/app.js.map"),
                      """{"version":3,"file":"app.js","sources":["../src/app.ts"],"names":[],"mappings":";AAEA,SAAS;IACP;IACA;AACF;AAEA,eAAuB;AACvB"}""")
    Files.writeString(folder.resolve("index.html"), "<html><head><script src=\"dist/app.js\"></script></head></html>\n")
    val launcher = servePage()
    // Starting the server prints its URL, which arrives as the console's first link.
    val url = run(launcher, "console-process node server.js").first { it.startsWith("  link 1: ") }.substringAfter(": ").substringBefore(" ")
    // js-mapping maps the project folder to the URL without its trailing slash. The breakpoint set
    // in src/app.ts can then bind through dist/app.js.map before the page's script runs.
    val events = run(launcher, "js-config ${url}index.html", "js-mapping . ${url.removeSuffix("/")}", "js-breakpoint src/app.ts:4", "js-page debug",
                     "js-stop browser")
    val pause = events.single { it.startsWith("Paused in") }
    assertTrue("frame: norm, app.ts:4" in pause && "frame: anonymous, app.ts:8" in pause, pause)
  }
}
