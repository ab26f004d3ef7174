/*
 * Checks that expressions typed into a paused Node.js script's web console are evaluated in the
 * paused frame and that their results reach the page. A thrown error is shown as an error message,
 * and the session can still resume. JCEF is switched on through a system property and cleared in
 * `finally`.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Expressions typed into the web console of a Node.js script paused in a function, as its page gets them. */
class JsConsoleInputTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `an expression is evaluated in the paused frame, one that throws prints its error, and the session goes on`() {
    // `f(5)` stops at `debugger` with `local` = 5 * 2 = 10.
    Files.writeString(folder.resolve("app.js"), "function f(a) {\n  let local = a * 2;\n  debugger;\n  return local;\n}\nf(5);\n")
    System.setProperty("ide.browser.jcef.enabled", "true")
    try {
      val launcher = Launcher(Project(folder))
      val start = synchronized(Host.events) { Host.events.size }
      fun events() = synchronized(Host.events) { Host.events.drop(start) }
      // Expects `local + 1` to give `11`, `nope.x` to throw a ReferenceError, and `typeof
      // globalThis` to give `object`.
      listOf("js-debug app.js", "js-console-input local + 1", "js-console-input nope.x", "js-console-input typeof globalThis").forEach { launcher.run(it) }
      // Only the requests sent to the page are kept and joined, so each check can search the whole
      // exchange.
      val page = events().filter { it.startsWith("page <- ") }.joinToString("\n")
      assertTrue("""startMessage ["EVAL_IN","level-log","source-default"]""" in page, page)
      assertTrue(""""text":["11"]""" in page, page)
      // A thrown error arrives as an `EVAL_OUT` message at error level.
      assertTrue("""startMessage ["EVAL_OUT","level-error","source-default"]""" in page && """"text":["ReferenceError: nope is not defined""" in page, page)
      assertTrue(""""text":["object"]""" in page, page)
      listOf("js-resume", "js-wait").forEach { launcher.run(it) }
      // The session still ends normally after the failed input.
      assertTrue("Debug session ended" in events(), events().joinToString("\n"))
    }
    finally {
      System.clearProperty("ide.browser.jcef.enabled")
    }
  }
}
