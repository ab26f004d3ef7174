/*
 * Checks the Scripts tab of a debug session as the launcher prints it: the tree of loaded scripts,
 * opening an evaluated script from the tab's menu, and mapping a page's served script to a local
 * file. Each test writes small scripts that end with a debugger statement, so the session is
 * paused while the tab is read. It then filters the host events by prefix, either "Scripts: ",
 * "Scripts tab:" or "Paused in". Node tests end with js-resume so the paused session can run out.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The Scripts tab of a script debugged through the registered runner (its model, its Swing tree and menu), as the launcher prints it. */
class JsScriptsTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the loaded scripts are listed as folders, the runtime's own under the library group`() {
    Files.createDirectories(folder.resolve("lib"))
    Files.writeString(folder.resolve("lib/util.js"), "exports.hello = () => 1;\n")
    Files.writeString(folder.resolve("app.js"), "require('./lib/util.js').hello();\ndebugger;\n")
    val launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    // js-debug stops at the debugger statement after util.js has been required, so js-scripts sees
    // both scripts loaded.
    listOf("js-debug app.js", "js-scripts").forEach { launcher.run(it) }
    val lines = synchronized(Host.events) { Host.events.drop(start) }.filter { it.startsWith("Scripts: ") }.map { it.removePrefix("Scripts: ") }
    val text = lines.joinToString("\n")
    // The first row is the library group, and node's own modules such as node:fs are listed in it.
    // Each script row shows its URL after "<-".
    assertTrue(lines.first() == "(library)/" && "  node:fs  <- node:fs" in lines, text)
    val app = lines.indexOfFirst { it.trim() == "app.js  <- file://$folder/app.js" }
    val lib = lines.indexOfFirst { it.trim() == "lib/" }
    // lib/ must sit after the first row and before app.js, with util.js on the row directly under
    // it.
    assertTrue(app > 0 && lib in 1 until app && lines[lib + 1].trim().startsWith("util.js  <- "), text)
    // lib/ and app.js start in the same column, so the folder and the file are at the same depth
    // of the tree.
    assertTrue(lines[lib].indexOf("lib/") == lines[app].indexOf("app.js"), text)
    // Lets the paused session finish so it does not outlive the test.
    listOf("js-resume", "js-wait").forEach { launcher.run(it) }
  }

  /**
   * Unlike the first test, each call builds a new launcher on the folder and returns only the
   * events its commands added.
   */
  private fun run(vararg commands: String): List<String> {
    val launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    commands.forEach { launcher.run(it) }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  @Test
  fun `an evaluated script opens from the tab's menu as a read-only VM file with the VM's source`() {
    // The doubled backslash leaves the two characters backslash and n in the written file. Inside
    // the single-quoted JS string, node reads them as line breaks.
    val code = "function twice(x) {\\n  return x * 2;\\n}\\ntwice(21);\\n"
    Files.writeString(folder.resolve("app.js"), "require('vm').runInThisContext('$code', { filename: 'vm://evaluated/twice.js' });\ndebugger;\n")
    // The input line is given before js-scripts-menu, which acts on twice.js with that menu item.
    val events = run("js-debug app.js", "js-scripts-tab", "input Open Script Source", "js-scripts-menu twice.js", "js-resume")
    val text = events.joinToString("\n")
    // The tab prints one row per node, indented two spaces per level: the group, then the host,
    // then the file.
    assertTrue(listOf("Scripts tab: (evaluated)", "Scripts tab:   vm://evaluated", "Scripts tab:     twice.js").all { it in events }, text)
    // The editor holds the code exactly as node received it, with its escapes turned into line
    // breaks, and cannot be edited.
    assertTrue("Editor Vm of vm://evaluated/twice.js (read-only):\nfunction twice(x) {\n  return x * 2;\n}\ntwice(21);" in events, text)
  }

  @Test
  fun `a script URL with a scheme and no path leaves the rest of the tree`() {
    // "about:" has a scheme and no path; the test checks that such a script still leaves app.js in
    // the tree.
    Files.writeString(folder.resolve("app.js"), "require('vm').runInThisContext('var x = 1;\\nx;\\n', { filename: 'about:' });\ndebugger;\n")
    val events = run("js-debug app.js", "js-scripts-tab", "js-resume")
    assertTrue("Scripts tab:   app.js" in events, events.joinToString("\n"))
  }

  @Test
  fun `Set Local Path maps a page's remote script to the local file, where the breakpoint then binds`() {
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chromium")), "Chromium is not installed")
    com.intellij.ide.browsers.WebBrowserManager.getInstance().getBrowsers().forEach {
      com.intellij.ide.util.PropertiesComponent.getInstance().unsetValue("js.chrome.debugger.port.${it.id}")
    }
    val app = "function add(a, b) {\n  const sum = a + b;\n  return sum;\n}\ndocument.title = add(2, 3);\ndebugger;\n"
    Files.createDirectories(folder.resolve("www"))
    Files.createDirectories(folder.resolve("src"))
    Files.writeString(folder.resolve("www/bundle.js"), app)
    Files.writeString(folder.resolve("src/app.js"), app)
    Files.writeString(folder.resolve("index.html"), "<html><head><script src=\"www/bundle.js\"></script></head></html>\n")
    // The first pause is the debugger statement in the served bundle. Set Local Path then maps
    // www/bundle.js to src/app.js, and js-reload runs the page again so the breakpoint on
    // src/app.js:3 binds and stops in add.
    val events = run("js-context index.html", "js-breakpoint src/app.js:3", "js-page debug", "input Set Local Path...", "input src/app.js",
                     "js-scripts-menu www/bundle.js", "js-reload", "js-stop browser")
    // The second line of each pause report is its top frame.
    val pauses = events.filter { it.startsWith("Paused in") }.map { it.lines()[1].trim() }
    assertTrue(pauses.take(2) == listOf("frame: anonymous, bundle.js:6", "frame: add, app.js:3"), events.joinToString("\n"))
  }
}
