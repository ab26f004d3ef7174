/*
 * Checks the coverage records that the launcher's js-coverage command shows for a page opened in
 * the headless Chromium. Each test writes a page and its files into the temp folder, runs the
 * command, and takes the single host event titled for index.html. It splits the body of that event
 * into one string per record. A record names a file (SF) and gives a hit count per line
 * (DA:line,count). The first test covers a bundle mapped back to its source and a style sheet, and
 * the second covers a block whose closing brace takes the count of the code after it.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A JavaScript Debug configuration of a page run with the Coverage executor in the headless Chromium of this machine. */
class JsCoverageTest {
  /**
   * JUnit gives each test a fresh folder, so files written by one test never reach another;
   * records resolves every path against it.
   */
  @TempDir
  lateinit var folder: Path

  /**
   * app.js takes a branch that is never run because it calls price(10, false), and dist/bundle.js
   * has a map naming src/sum.js and src/theme.css. The first test's expected counts follow from
   * these exact texts.
   */
  private val files = mapOf(
    "index.html" to "<html><head><link rel=\"stylesheet\" href=\"style.css\">\n<script src=\"app.js\"></script><script src=\"dist/bundle.js\"></script></head>\n<body><p class=\"price\">3</p></body></html>",
    "app.js" to "function price(amount, member) {\n  if (member) {\n    return amount * 0.9;\n  }\n  return amount;\n}\n\ndocument.title = price(10, false);",
    "style.css" to ".price { color: green; }",
    "src/sum.js" to "function sum(list) {\n  let total = 0;\n  for (const n of list) total += n;\n  return total;\n}",
    "src/theme.css" to ".sum { color: blue; }",
    "dist/bundle.js" to "function sum(list) {\n  let total = 0;\n  for (const n of list) total += n;\n  return total;\n}\n" +
                        "document.head.appendChild(document.createElement(\"style\")).textContent = \".sum { color: blue; }\" + sum([1, 2]);\n" +
                        "//# sourceMappingURL=bundle.js.map",
    "dist/bundle.js.map" to """{"version":3,"sources":["../src/sum.js","../src/theme.css"],"names":[],"mappings":"AAAA;AACA;AACA;AACA;AACA;ACJA"}""",
  )

  /** Runs the page's coverage on the files and gives the report's records. */
  private fun records(files: Map<String, String>): List<String> {
    // Skips the test instead of failing it where Chromium is not at that path.
    assumeTrue(Files.isExecutable(Path.of("/usr/bin/chromium")), "Chromium is not installed")
    // its own browser (one an earlier test closed may still be going away on its port)
    com.intellij.ide.browsers.WebBrowserManager.getInstance().getBrowsers().forEach {
      com.intellij.ide.util.PropertiesComponent.getInstance().unsetValue("js.chrome.debugger.port.${it.id}")
    }
    // Creates parent folders such as src/ and dist/ first, and appends a newline so every file
    // ends with a line break.
    files.forEach { (path, text) -> Files.createDirectories(folder.resolve(path).parent); Files.writeString(folder.resolve(path), text + "\n") }
    // Host.events is shared and guarded by its own lock; only events past this index belong to
    // this run.
    val start = synchronized(Host.events) { Host.events.size }
    Launcher(Project(folder)).run("js-coverage index.html")
    // single throws if the coverage view was shown zero times or more than once during the
    // command.
    val view = synchronized(Host.events) { Host.events.drop(start) }.single { it.startsWith("Coverage of index.html") }
    // Drops the title line, joins the rest with spaces and cuts at each " end_of_record", so one
    // record comes out as one string such as "SF:style.css DA:1,1". Empty pieces are filtered out.
    return view.lines().drop(1).joinToString(" ").split(" end_of_record").map { it.trim() }.filter { it.isNotEmpty() }
  }

  @Test
  fun `the coverage view gets each script's line hits, mapped to its sources, with style sheets only from rule usage`() {
    assertEquals(listOf(
      "SF:app.js DA:1,1 DA:2,1 DA:3,0 DA:4,1 DA:5,1 DA:6,1 DA:7,1 DA:8,1",
      "SF:dist/bundle.js DA:1,1 DA:2,1 DA:3,2 DA:4,1 DA:5,1 DA:6,1 DA:7,1",
      "SF:src/sum.js DA:1,1 DA:2,1 DA:3,2 DA:4,1 DA:5,1",
      "SF:style.css DA:1,1",
    ), records(files))
  }

  @Test
  fun `a block that ends where the code after it starts hands its count on there`() {
    val page = mapOf("index.html" to "<html><head><script src=\"app.js\"></script></head></html>",
                     "app.js" to "function f(x) {\n  if (x) {\n    return 1;\n  }\n  return 2;\n}\ndocument.title = f(true) + f(false) + f(false);")
    assertEquals(listOf("SF:app.js DA:1,3 DA:2,3 DA:3,1 DA:4,2 DA:5,2 DA:6,3 DA:7,1"), records(page))
  }
}
