/*
 * Checks the Node.js debugger's two console views, each driven through the launcher. The legacy
 * console prints `Debugger Console:` lines, where each message is followed by its source link and
 * groups indent their contents. The web console, with JCEF switched on, is checked through the
 * `page <-` requests it receives. The page's tree expansion and clearing are then driven back
 * through launcher commands.
 */
package javascript

import com.intellij.openapi.project.Project
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The debugger console of a Node.js script debugged through the registered runner, as the launcher prints it. */
class JsConsoleTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the legacy console prints the script's messages with groups, indents, repeats and stack links`() {
    Files.writeString(folder.resolve("app.js"), """
      console.log('hello', 42, true);
      console.group('outer');
      console.log('inside');
      console.groupEnd();
      for (let i = 0; i < 3; i++) console.log('again');
      function deep() { console.error('failed in', 'deep'); }
      deep();
      console.log('%s has %d items', 'list', 3, {a: 1});
      console.log('\u001b[31mred\u001b[0m');
    """.trimIndent() + "\n")
    val launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    listOf("js-debug app.js", "js-wait", "js-console").forEach { launcher.run(it) }
    // The prefix is removed so lines compare as the console shows them.
    val lines = synchronized(Host.events) { Host.events.drop(start) }.filter { it.startsWith("Debugger Console: ") }.map { it.removePrefix("Debugger Console: ") }
    assertEquals("hello 42 true    [app.js:1]", lines[0])
    assertEquals("> outer    [app.js:2]", lines[1])
    assertTrue("  inside    [app.js:3]" in lines, lines.joinToString("\n"))
    // Three identical `again` messages are folded into one line with the count `(3)`.
    assertTrue(lines.any { it.endsWith("again    [(3) app.js:5]") }, lines.joinToString("\n"))
    val error = lines.indexOf("failed in deep    [app.js:6]")
    assertEquals("  deep\t    [app.js:6]", lines[error + 1])
    assertEquals("  (anonymous function)\t    [app.js:7]", lines[error + 2])
    // `%s` and `%d` take the first two arguments, and the extra object is printed as `Object`.
    assertTrue("list has 3 items Object    [app.js:8]" in lines, lines.joinToString("\n"))
    // The ANSI colour codes are removed from the printed text.
    assertTrue("red    [app.js:9]" in lines, lines.joinToString("\n"))
  }
}

/** The web console of a Node.js script debugged through the registered runner: the requests its page gets, its callbacks. */
class JsWebConsoleTest {
  @TempDir
  lateinit var folder: Path

  @Test
  fun `the web console gets the messages with levels, groups, repeats, links, colours and a value tree, and Clear empties it`() {
    Files.writeString(folder.resolve("app.js"), """
      console.log('hello', 42);
      console.warn('careful');
      console.group('outer');
      console.groupEnd();
      for (let i = 0; i < 3; i++) console.log('again');
      console.log('point', {x: 1, y: {z: 2}});
      console.log('\u001b[31mred\u001b[0m see https://example.com/docs');
      debugger;
    """.trimIndent() + "\n")
    System.setProperty("ide.browser.jcef.enabled", "true")
    try {
      val launcher = Launcher(Project(folder))
      val start = synchronized(Host.events) { Host.events.size }
      fun page() = synchronized(Host.events) { Host.events.drop(start) }.filter { it.startsWith("page ") }
      listOf("js-debug app.js", "js-web-console").forEach { launcher.run(it) }
      val requests = page()
      assertTrue("""page <- print ["message-link",{"id":""" in requests.first { "app.js:1" in it }, requests.joinToString("\n"))
      assertTrue(requests.any { it == """page <- startMessage ["MESSAGE","level-warning","source-default"]""" })
      assertTrue(requests.any { it == """page <- startGroup ["outer",false]""" })
      // The first `again` is printed as a message, and each of the two repeats raises its repeat
      // count.
      assertEquals(2, requests.count { it == "page <- increaseLastMessageRepeatCount []" })
      // The red ANSI code becomes an inline colour style on the text `red`.
      assertTrue(requests.any { """"text":["red"],"inlineStyles":["color: rgba(205, 49, 49, 1.0);""" in it })
      assertTrue(requests.any { """["browser-link",{"id":""" in it && "https://example.com/docs" in it })
      // The id of the `Object` tree node is taken from the requests and used to expand it.
      val tree = Regex(""""tree",\{"id":(\d+),"text":\["Object"]""").find(requests.joinToString("\n"))!!.groupValues[1]
      launcher.run("js-web-page expand [$tree,1]")
      val children = page().last { it.startsWith("page <- addChildren") }
      // Expanding the object lists its members, with the nested object shown as `y: Object`.
      assertTrue(""""text":["x: 1"]""" in children && """"text":["y: Object"]""" in children, children)
      launcher.run("js-web-clear")
      assertEquals("page <- clear []", page().last())
      // Resumes from the `debugger` pause and waits for the script to end.
      listOf("js-resume", "js-wait").forEach { launcher.run(it) }
    }
    finally {
      System.clearProperty("ide.browser.jcef.enabled")
    }
  }
}
