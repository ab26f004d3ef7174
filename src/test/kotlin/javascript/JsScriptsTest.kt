package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The Scripts tab's tree of a Node.js script debugged through the registered runner, as the launcher prints it. */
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
    listOf("js-debug app.js", "js-scripts").forEach { launcher.run(it) }
    val lines = synchronized(Host.events) { Host.events.drop(start) }.filter { it.startsWith("Scripts: ") }.map { it.removePrefix("Scripts: ") }
    val text = lines.joinToString("\n")
    assertTrue(lines.first() == "(library)/" && "  node:fs  <- node:fs" in lines, text)
    val app = lines.indexOfFirst { it.trim() == "app.js  <- file://$folder/app.js" }
    val lib = lines.indexOfFirst { it.trim() == "lib/" }
    assertTrue(app > 0 && lib in 1 until app && lines[lib + 1].trim().startsWith("util.js  <- "), text)
    assertTrue(lines[lib].indexOf("lib/") == lines[app].indexOf("app.js"), text)
    listOf("js-resume", "js-wait").forEach { launcher.run(it) }
  }
}
