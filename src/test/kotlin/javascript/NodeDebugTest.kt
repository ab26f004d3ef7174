/*
 * Debugs small scripts with the local node through the launcher. The tests check pauses, stepping,
 * evaluation, log and conditional breakpoints, child processes, a breakpoint on an empty line and
 * a failed start. Two helpers are tested directly: the URL pattern of a line breakpoint and the
 * port read from node's listening lines. debug writes each file with a trailing newline, runs the
 * commands in order on one launcher, and returns the host events added meanwhile. pauses keeps
 * only the pause reports, whose second line is the top frame.
 */
package javascript

import com.intellij.javascript.debugger.createUrlRegExp
import com.intellij.javascript.debugger.match
import com.intellij.util.Urls
import com.jetbrains.nodeJs.getNewChildProcessDebugPort
import org.jetbrains.debugger.Location
import host.Host
import host.Launcher
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Debugs scripts with the node on this machine through the registered Node.js debug runner, as the launcher does. */
class NodeDebugTest {
  @TempDir
  lateinit var folder: Path

  private val app = """
    function add(a, b) {
      const sum = a + b;
      return sum;
    }

    const label = "total";
    let total = 0;
    for (let i = 1; i <= 3; i++) {
      total = add(total, i);
    }
    console.log(label, total);
  """.trimIndent()

  /** Runs the commands on a project holding the files and gives what the host was shown meanwhile. */
  private fun debug(files: Map<String, String>, vararg commands: String): List<String> {
    // Files are written straight into the folder, as no subfolders are created.
    files.forEach { (name, text) -> Files.writeString(folder.resolve(name), text + "\n") }
    val launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    commands.forEach { launcher.run(it) }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  private fun List<String>.pauses() = filter { it.startsWith("Paused in") }

  @Test
  fun `a line breakpoint stops with the frames and the local variables`() {
    // Three resumes carry the three loop iterations past the breakpoint. The first pause is the
    // first call, add(0, 1).
    val pause = debug(mapOf("app.js" to app), "js-breakpoint app.js:3", "js-debug app.js", "js-resume", "js-resume", "js-resume").pauses().first()
    val lines = pause.lines().map { it.trim() }
    assertEquals("frame: add, app.js:3", lines[1])
    assertEquals("frame: anonymous, app.js:9", lines[2])
    assertTrue(lines.containsAll(listOf("variable: a = 0", "variable: b = 1", "variable: sum = 1")), pause)
  }

  @Test
  fun `stepping over and into, then resuming runs to the end with the output in the console`() {
    val events = debug(mapOf("app.js" to app), "js-breakpoint app.js:9", "js-debug app.js", "js-step-into", "js-step-over",
                       "js-resume", "js-resume", "js-resume", "js-wait")
    val places = events.pauses().map { it.lines()[1].trim() }
    assertEquals(listOf("frame: anonymous, app.js:9", "frame: add, app.js:2", "frame: add, app.js:3", "frame: anonymous, app.js:9",
                        "frame: anonymous, app.js:9"), places)
    assertTrue("console: total 6" in events, events.toString())
    assertTrue("Debug process configured: NodeChromeDebugProcess" in events, events.toString())
    // The end of the session must be the last event, after the console output.
    assertEquals("Debug session ended", events.last())
  }

  @Test
  fun `an expression is evaluated in the paused frame`() {
    // At the first stop sum = 1 and b = 1, so sum * 10 + b is 11. An unknown name comes back as a
    // ReferenceError result.
    val events = debug(mapOf("app.js" to app), "js-breakpoint app.js:3", "js-debug app.js", "js-evaluate sum * 10 + b", "js-evaluate nothing",
                       "js-resume", "js-resume", "js-resume")
    assertTrue("Evaluated sum * 10 + b = 11" in events, events.toString())
    assertTrue(events.any { it.startsWith("Evaluated nothing = error: ReferenceError: nothing is not defined") }, events.toString())
  }

  @Test
  fun `a log breakpoint prints without stopping and a conditional one stops only where its condition holds`() {
    // The log expression is printed on all three iterations. The condition a > 2 holds only in the
    // third call, add(3, 3), so there is one pause.
    val events = debug(mapOf("app.js" to app), "js-breakpoint app.js:9 log \"i=\" + i", "js-breakpoint app.js:3 if a > 2", "js-debug app.js",
                       "js-resume", "js-wait")
    assertEquals(listOf("i=1", "i=2", "i=3"), events.filter { it.contains(" logged: ") }.map { it.substringAfter(" logged: ") })
    val pauses = events.pauses()
    assertEquals(1, pauses.size, events.toString())
    assertTrue(pauses[0].contains("variable: a = 3"), pauses[0])
  }

  @Test
  fun `a child process started with --inspect is attached and stops at its breakpoint`() {
    // --inspect=0 lets the child choose its own free port; inheriting stdio puts the child's
    // output in the main process's console.
    val main = "const child = require('child_process').spawn(process.execPath, ['--inspect=0', 'child.js'], { stdio: 'inherit' });"
    val child = "setTimeout(() => {\n  const word = 'child';\n  console.log(word);\n}, 1500);"
    val events = debug(mapOf("main.js" to main, "child.js" to child), "js-breakpoint child.js:3", "js-debug main.js", "js-resume", "js-wait")
    val pause = events.pauses().single()
    // The pause is reported in a session named after child.js, not in main.js.
    assertTrue(pause.startsWith("Paused in child.js-0") && pause.contains("variable: word = \"child\""), pause)
    assertTrue(events.none { it.startsWith("Debugger message") }, events.toString())
    assertEquals("Debug session ended", events.last())
  }

  @Test
  fun `a breakpoint on a line with no code is not set and the session runs to its end`() {
    val events = debug(mapOf("app.js" to app), "js-breakpoint app.js:5", "js-debug app.js", "js-wait")
    assertTrue("Breakpoint app.js:5 not set: No code at line 5" in events, events.toString())
    assertTrue(events.pauses().isEmpty(), events.toString())
    assertEquals("Debug session ended", events.last())
  }

  @Test
  fun `a script node cannot start ends the session with node's error in the console`() {
    // missing.js does not exist, so the breakpoint in app.js is never reached.
    val events = debug(mapOf("app.js" to app), "js-breakpoint app.js:3", "js-debug missing.js", "js-wait")
    assertTrue(events.any { it.startsWith("console: Error: Cannot find module") }, events.toString())
    assertTrue(events.pauses().isEmpty(), events.toString())
    assertEquals("Debug session ended", events.last())
  }

  @Test
  fun `a line breakpoint's URL pattern matches the script's file URL and no other file name`() {
    val pattern = createUrlRegExp(Location(Urls.newLocalFileUrl(folder.resolve("app.js").toString()), 2), true)
    // Backslashes become slashes so that a Windows path gives the same file URL form.
    assertTrue(match(pattern, "file://${folder.toString().replace('\\', '/')}/app.js"))
    // Names that merely end in app.js, or start with it, must not match.
    assertFalse(match(pattern, "file:///tmp/myapp.js"))
    assertFalse(match(pattern, "file:///tmp/app.jsx"))
  }

  @Test
  fun `child debug ports are read from the lines Node prints`() {
    assertEquals(9229, getNewChildProcessDebugPort("Debugger listening on ws://127.0.0.1:9229/4b7c-11"))
    assertEquals(5858, getNewChildProcessDebugPort("Debugger listening on port 5858."))
    assertEquals(-1, getNewChildProcessDebugPort("For help, see: https://nodejs.org/en/docs/inspector"))
    // A non-numeric port must not come back as a usable positive port.
    assertFalse(getNewChildProcessDebugPort("Debugger listening on ws://[::1]:abc/") > 0)
  }
}
