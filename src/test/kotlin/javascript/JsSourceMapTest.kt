/*
 * Exercises the debugger's source map support on a TypeScript source and its compiled output. The
 * tests cover breakpoints through node and Chromium, the session usage event, the map inspector
 * dialog, the debugger settings pages, the run configurations created when a project opens, a
 * request without a client, and a preloaded map's lookup from source to generated lines. run
 * writes the same three files, builds a new launcher, and waits for background work after each
 * command, so every command sees what the one before it did. The Swing checks read the dialog that
 * DialogBuilder showed last.
 */
package javascript

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.javascript.debugger.settings.SteppingFilter
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.ui.JBSplitter
import com.intellij.util.Urls
import host.Background
import host.Host
import host.Launcher
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** A TypeScript source built to dist/app.js with its source map, debugged and inspected as the launcher does. */
class JsSourceMapTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Assigned by run, so a test that reads launcher.project must call run first.
   */
  private lateinit var launcher: Launcher

  /**
   * run writes this map to dist/app.js.map, and the last test decodes it directly. Its mappings
   * belong to the exact texts of src/app.ts and dist/app.js written below.
   */
  private val map = """{"version":3,"file":"app.js","sources":["../src/app.ts"],"names":[],"mappings":";AAEA,SAAS;IACP;IACA;AACF;AAEA,eAAuB;AACvB"}"""

  private fun run(vararg commands: String): List<String> {
    Files.createDirectories(folder.resolve("src"))
    Files.createDirectories(folder.resolve("dist"))
    Files.writeString(folder.resolve("src/app.ts"), "interface Point { x: number; y: number }\n\nfunction norm(p: Point): number {\n" +
      "  const squared: number = p.x * p.x + p.y * p.y;\n  return Math.sqrt(squared);\n}\n\nconst result: number = norm({ x: 3, y: 4 });\nconsole.log(\"norm\", result);\n")
    Files.writeString(folder.resolve("dist/app.js"), "\"use strict\";\nfunction norm(p) {\n    const squared = p.x * p.x + p.y * p.y;\n" +
      "    return Math.sqrt(squared);\n}\nconst result = norm({ x: 3, y: 4 });\nconsole.log(\"norm\", result);\n//# sourceMappingURL=app.js.map\n")
    Files.writeString(folder.resolve("dist/app.js.map"), map)
    launcher = Launcher(Project(folder))
    val start = synchronized(Host.events) { Host.events.size }
    commands.forEach {
      launcher.run(it)
      // Waiting for idle after each command keeps the next command from running before the work
      // this one queued has finished.
      Background.awaitIdle()
    }
    return synchronized(Host.events) { Host.events.drop(start) }
  }

  @Test
  fun `a breakpoint in the TypeScript source stops in node through the script's source map`() {
    // The breakpoint is on the source, but node runs the generated file, so it can bind only
    // through the map.
    val events = run("js-breakpoint src/app.ts:4", "js-debug dist/app.js", "js-resume", "js-wait")
    assertTrue("Breakpoint app.ts:4 reached" in events, events.toString())
    val pause = events.first { it.startsWith("Paused in") }.lines().map { it.trim() }
    assertEquals(listOf("frame: norm, app.ts:4", "frame: anonymous, app.ts:8"), pause.subList(1, 3))
    // console.log prints the norm of (3, 4), which is 5.
    assertTrue("console: norm 5" in events, events.toString())
  }

  @Test
  fun `a breakpoint in the TypeScript source stops in Chromium through the map the file handler preloads`() {
    Files.writeString(folder.resolve("index.html"), "<html><head><script src=\"dist/app.js\"></script></head></html>\n")
    // The page loads dist/app.js, and the breakpoint on src/app.ts binds through the map that is
    // preloaded for that file.
    val events = run("js-context index.html", "js-breakpoint src/app.ts:4", "js-page debug", "js-resume", "js-stop browser")
    assertTrue("Breakpoint app.ts:4 reached" in events, events.toString())
    assertEquals("frame: norm, app.ts:4", events.first { it.startsWith("Paused in") }.lines()[1].trim())
  }

  @Test
  fun `the session-finished event counts the loaded scripts with a source map`() {
    val events = run("js-debug dist/app.js", "js-wait")
    // The session-finished event must end with a count of 1 for loaded scripts that have a map.
    assertTrue(events.any { it.startsWith("Usage event javascript.debugger.session.finished vmType=Node") && it.endsWith("numberOfLoadedScriptsWithSourceMap=1") },
               events.toString())
  }

  @Test
  fun `the inspector maps the generated position to the source, and source contents are embedded once`() {
    // The second AddSourceContents works on the file the first one created. That file already
    // embeds its sources, so the action only reports that.
    val events = run("file-type dist/app.js.map", "action JavaScriptDebugger.VisualizeSourceMap dist/app.js.map",
                     "action JavaScriptDebugger.AddSourceContents dist/app.js.map", "action JavaScriptDebugger.AddSourceContents dist/app.js.source.map")
    // The inspector's splitter holds the generated file's editor first and the source panel
    // second.
    val splitter = DialogBuilder.getLastShown()!!.centerPanel as JBSplitter
    (splitter.firstComponent as EditorEx.EditorComponent).editor.caretModel.moveToLogicalPosition(LogicalPosition(2, 8))
    // A short pause lets the caret move be handled before the background queue is drained.
    Thread.sleep(150)
    Background.awaitIdle()
    // The source editor is the second child of the right panel. The text from the start of its
    // single highlighter on that layer onward is the source position mapped from the caret.
    val source = (splitter.secondComponent.getComponent(1) as EditorEx.EditorComponent).editor
      .let { it.document.text.substring(it.markupModel.allHighlighters.single { h -> h.layer == 6100 }.startOffset) }
    assertTrue(source.startsWith("const squared: number"), source)
    assertTrue("Notification INFORMATION: app.js.source.map with source contents created" in events, events.toString())
    assertTrue("Notification INFORMATION: The source map already contains source contents" in events, events.toString())
    // The created file embeds the sources under the sourcesContent key.
    assertTrue(Files.readString(folder.resolve("dist/app.js.source.map")).contains("\"sourcesContent\""))
    assertTrue(LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("dist/app.js.map"))!!.fileType.name == "SourceMap")
  }

  @Test
  fun `the inspector on a map that does not decode opens nothing`() {
    Files.createDirectories(folder.resolve("dist"))
    // "#" is not a base64 character, so the mappings cannot be decoded.
    Files.writeString(folder.resolve("dist/broken.map"), """{"version": 3, "sources": ["a.ts"], "mappings": "AAAA,#"}""")
    // Clears any dialog left by another test, so the null check below sees only what this command
    // showed.
    DialogBuilder.getLastShown()?.dispose()
    val events = run("action JavaScriptDebugger.VisualizeSourceMap dist/broken.map")
    assertTrue(events.none { it.startsWith("Dialog:") }, events.toString())
    assertNull(DialogBuilder.getLastShown())
  }

  @Test
  fun `the settings pages store what is applied`() {
    // Each input line gives the text that the following settings-add puts into the list, and each
    // settings-check sets the named checkbox on before the page is applied.
    run("debugger-settings STEPPING", "settings-check Do not step into library scripts on", "input node_modules/.*", "settings-add",
        "settings-apply", "debugger-settings DATA_VIEWS", "settings-check Show the following properties for object node on", "input name",
        "settings-add", "settings-apply")
    val settings = JavaScriptDebuggerSettings.getInstance()
    assertTrue(settings.isDoNotStepIntoLibraryCode)
    assertEquals(listOf("node_modules/.*"), settings.steppingFilters.map { it.urlPattern })
    assertEquals(listOf("name"), settings.objectPresentation.propertiesToShow)
  }

  @Test
  fun `an edited stepping filter's pattern is stored`() {
    val settings = JavaScriptDebuggerSettings.getInstance()
    // Saved so that the finally block puts the application-wide filters back for later tests.
    val before = settings.steppingFilters
    settings.setSteppingFilters(listOf(SteppingFilter(true, "node_modules/.*")))
    try {
      // The single filter is row 1, and settings-edit replaces its pattern with the input text.
      run("debugger-settings STEPPING", "input lib/.*", "settings-edit 1", "settings-apply")
      assertEquals(listOf("lib/.*"), settings.steppingFilters.map { it.urlPattern })
    }
    finally {
      settings.setSteppingFilters(before)
    }
  }

  @Test
  fun `selecting a source whose file is not found highlights its mapping in the generated file`() {
    // With no commands, run only writes the files and creates the launcher.
    run()
    Files.writeString(folder.resolve("dist/two.js"), "a();\nb();\n")
    // gone.ts has no file under src, so choosing it in the inspector can only show its mapping on
    // the generated side.
    Files.writeString(folder.resolve("dist/two.js.map"), """{"version":3,"file":"two.js","sources":["../src/app.ts","../src/gone.ts"],"names":[],"mappings":"AAAA;ACAA"}""")
    run("action JavaScriptDebugger.VisualizeSourceMap dist/two.js.map")
    val splitter = DialogBuilder.getLastShown()!!.centerPanel as JBSplitter
    // Index 1 of the source chooser is gone.ts, the second entry of the map's sources.
    splitter.secondComponent.components.filterIsInstance<JComboBox<*>>().first().selectedIndex = 1
    val generated = (splitter.firstComponent as EditorEx.EditorComponent).editor
    assertEquals(listOf(1), generated.markupModel.allHighlighters.filter { it.layer == 6100 }.map { generated.document.getLineNumber(it.startOffset) })
  }

  @Test
  fun `opening a Next_js project creates its client and server configurations once`() {
    // The dev script passes -p 4000, which becomes the port of the client configuration's URL.
    Files.writeString(folder.resolve("package.json"), """{"scripts": {"dev": "next dev -p 4000"}, "dependencies": {"next": "14.2.0"}}""")
    // Opening the project twice must not create the pair again.
    run("project-opened", "project-opened")
    val settings = com.intellij.execution.RunManager.getInstance(launcher.project).allSettings
    assertEquals(listOf("Next.js: debug client-side", "Next.js: debug server-side"), settings.map { it.name })
    assertEquals("http://localhost:4000/", (settings[0].configuration as com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration).uri)
  }

  @Test
  fun `a debug configuration whose URL is no strict URI leaves the Next_js client configuration to be created`() {
    Files.writeString(folder.resolve("package.json"), """{"scripts": {"dev": "next dev -p 4000"}, "dependencies": {"next": "14.2.0"}}""")
    run()
    val runManager = com.intellij.execution.RunManager.getInstance(launcher.project)
    val page = runManager.createConfiguration("page", com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType.getTypeInstance())
    (page.configuration as com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration).uri = "$folder/my page.html"
    runManager.addConfiguration(page)
    launcher.run("project-opened")
    assertTrue("Next.js: debug client-side" in runManager.allSettings.map { it.name }, runManager.allSettings.map { it.name }.toString())
  }

  @Test
  fun `a request to a client that never connects fails with ClientNotConnectedException`() {
    // No client connects for this URL, so the command fails with the exception in its "Cannot run"
    // event.
    val events = run("js-run-without-client http://localhost:8000/")
    assertTrue(events.any { it.startsWith("Cannot run") && it.contains("ClientNotConnectedException") }, events.toString())
  }

  @Test
  fun `a preloaded map gives a source line's generated locations`() {
    run()
    // The list is built by hand with the decoded map, the map's URL and the URL of its generated
    // script.
    val list = PreloadedSourceMapList()
    val mapUrl = Urls.newLocalFileUrl(folder.resolve("dist/app.js.map").toString())
    list.add(mapUrl, decodeSourceMapSafely(map, false, mapUrl, true)!!, Urls.newLocalFileUrl(folder.resolve("dist/app.js").toString()))
    val source = LocalFileSystem.getInstance().findFileByNioFile(folder.resolve("src/app.ts"))!!
    val locations = getRawLocations(Project(folder), list, source, 7)
    assertEquals(listOf(5 to 0), locations.map { it.line to it.column })
    // Given a source column inside that line's call, the location moves to column 15 of the
    // generated line, where norm begins.
    assertEquals(listOf(5 to 15), getRawLocations(Project(folder), list, source, 7, sourceColumn = 30).map { it.line to it.column })
  }
}
