/*
 * Checks completion in the web console of a paused Node.js script. The completions before an input
 * ran in the frame list only globals, and the later ones also list the frame's locals. JCEF is
 * switched on through a system property for the test and cleared in `finally`.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** Completion in the web console's input of a Node.js script paused in a function, as the launcher prints it. */
class JsConsoleCompleteTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the console offers the global names, and the paused frame's local ones once an input ran there`() {
    Files.writeString(folder.resolve("app.js"), "globalThis.totalCount = 3;\nfunction add(first, second) {\n  const total = first + second;\n  debugger;\n}\nadd(1, 2);\n")
    System.setProperty("ide.browser.jcef.enabled", "true")
    try {
      val launcher = Launcher(Project(folder))
      val start = synchronized(Host.events) { Host.events.size }
      // The first completion comes before any input runs in the paused frame, and the second comes
      // after one has.
      listOf("js-debug app.js", "js-console-complete tot", "js-console-input first * 10", "js-console-complete tot", "js-resume", "js-wait")
        .forEach { launcher.run(it) }
      val completions = synchronized(Host.events) { Host.events.drop(start) }.filter { it.startsWith("Completion of ") }
      // The first result lists only the global. After the input, the local `total` is offered
      // first.
      assertEquals(listOf("Completion of 'tot': totalCount", "Completion of 'tot': total, totalCount"), completions)
    }
    finally {
      System.clearProperty("ide.browser.jcef.enabled")
    }
  }
}
