// Stand-in for the host platform: the launcher's commands for a console's links (a line or a process's output put
// through the filters the registered console filter providers give, a link clicked with modifiers).
package host

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.HyperlinkWithHoverInfo
import com.intellij.execution.filters.UrlFilter
import com.intellij.ide.IdeEventQueue
import com.intellij.javascript.debugger.execution.JSLocalFilesMappingPanel
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.xdebugger.XDebuggerManager
import java.awt.Rectangle
import java.awt.event.InputEvent
import java.awt.event.MouseEvent
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JLabel

/** A link the console shows: its text, its range in the line and what a click does. */
private class ConsoleLink(val text: String, val start: Int, val end: Int, val info: HyperlinkInfo)

private val links = WeakHashMap<Launcher, MutableList<ConsoleLink>>()

private val Launcher.consoleLinks: MutableList<ConsoleLink>
  get() = synchronized(links) { links.getOrPut(this) { CopyOnWriteArrayList() } }

/** Prints the line and the links the registered providers' filters find in it, numbering them on from the last. */
private fun Launcher.printThroughFilters(line: String) {
  val filters = ExtensionPointName<UrlFilter.UrlFilterProvider>("com.intellij.consoleFilterProvider").extensionList
    .flatMap { it.getDefaultFilters(project, GlobalSearchScope.projectScope(project)).toList() }
  Host.log("Console: $line")
  for (filter: Filter in filters) {
    for (item in filter.applyFilter(line, line.length)?.resultItems.orEmpty()) {
      val link = ConsoleLink(line.substring(item.highlightStartOffset, item.highlightEndOffset), item.highlightStartOffset, item.highlightEndOffset,
                             item.hyperlinkInfo ?: continue)
      consoleLinks += link
      Host.log("  link ${consoleLinks.size}: ${link.text} [${link.start}, ${link.end})")
    }
  }
}

internal val jsLinksCommands: Map<String, Command>
  get() = mapOf(
    "js-mapping" to { argument ->
      // <local folder> <URL>: adds the mapping in the last configuration's settings editor and applies it
      val (folder, url) = argument.trim().split(Regex("\\s+"), limit = 2)
      val configuration = configuration as JavaScriptDebugConfiguration
      val editor = configuration.configurationEditor
      editor.resetFrom(configuration)
      (SettingsDialog.components(editor.component).filterIsInstance<JSLocalFilesMappingPanel>().firstOrNull() ?: error("no mappings panel")).addMapping(java.nio.file.Path.of(project.basePath!!).resolve(folder).normalize().toString(), url)
      editor.applyTo(configuration)
      Host.log("Configuration ${configuration.name}: mappings " + configuration.mappings.joinToString { "${it.localFilePath} -> ${it.remoteUrl}" })
    },
    "console-line" to { line -> printThroughFilters(line) },
    "console-process" to { commandLine ->
      // <command line>: starts the program in the project folder; its output lines go through the filters; waits for
      // the first link (10 s at most). The program is ended with the launcher.
      val process = ProcessBuilder("sh", "-c", commandLine).directory(java.io.File(project.basePath!!)).redirectErrorStream(true).start()
      Runtime.getRuntime().addShutdownHook(Thread { process.descendants().forEach { it.destroy() }; process.destroy() })
      val before = consoleLinks.size
      Thread { runCatching { process.inputStream.bufferedReader().forEachLine { printThroughFilters(it) } } }.apply { isDaemon = true }.start()
      Background.waitUntil(10) { consoleLinks.size != before }
    },
    "console-click" to { argument ->
      // <link number> [ctrl+shift]: the mouse enters the link, clicks it with the modifiers (ctrl is Cmd on a Mac) and
      // leaves; a debug session the click starts is awaited until it pauses or ends
      val words = argument.trim().split(Regex("\\s+"))
      val link = consoleLinks.getOrNull(words[0].toInt() - 1) ?: error("no link ${words[0]}")
      val component = JLabel()
      var modifiers = InputEvent.BUTTON1_DOWN_MASK
      if ("ctrl+shift" in words) {
        modifiers = modifiers or InputEvent.SHIFT_DOWN_MASK or
          if (com.intellij.openapi.client.ClientSystemInfo.isMac()) InputEvent.META_DOWN_MASK else InputEvent.CTRL_DOWN_MASK
      }
      val manager = XDebuggerManager.getInstance(project)
      val session = manager.currentSession
      val opened = synchronized(Host.events) { Host.events.size }
      (link.info as? HyperlinkWithHoverInfo)?.onMouseEntered(component, Rectangle(link.start * 8, 0, (link.end - link.start) * 8, 16))
      val click = MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers, link.start * 8 + 4, 8, 1, false, MouseEvent.BUTTON1)
      IdeEventQueue.getInstance().dispatch(click) { link.info.navigate(project) }
      (link.info as? HyperlinkWithHoverInfo)?.onMouseExited()
      if (synchronized(Host.events) { Host.events.drop(opened) }.none { it.startsWith("Open in browser") }) {
        Background.waitUntil(WAIT_SECONDS) { manager.currentSession !== session }
        if (manager.currentSession !== session) awaitPauseOrEnd()
      }
    },
  )
