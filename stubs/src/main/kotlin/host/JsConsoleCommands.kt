// Stand-in for the host platform: the launcher's commands for the JavaScript debugger's console (print what it shows).
package host

import com.google.gson.JsonParser
import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.console.JavaScriptConsolePsiFile
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.javascript.debugger.scripts.FileInfo
import com.intellij.ui.jcef.BrowserComponent
import com.intellij.ui.jcef.JBCefBrowserBase

/** How many of each web console page's scripts the launcher printed already. */
private val printedScripts = java.util.WeakHashMap<JBCefBrowserBase, Int>()

private fun Launcher.jsConsoleView() =
  (session.debugProcess as JavaScriptDebugProcess<*>).getJSConsoleView(false) ?: error("no debugger console")

/** The embedded browser of the web console of the current (or last) session. */
private fun Launcher.webConsoleBrowser(): JBCefBrowserBase =
  SettingsDialog.components(jsConsoleView().component).filterIsInstance<BrowserComponent>().firstOrNull()?.browser
  ?: error("no web console (the legacy console is on: set -Dide.browser.jcef.enabled=true)")

/** Once the page's scripts have stopped coming, prints the new ones: each request of a batch as `page <- method arguments`. */
private fun Launcher.printPageRequests() {
  val browser = webConsoleBrowser()
  var size = -1
  while (size != browser.executedScripts.size) {
    size = browser.executedScripts.size
    Thread.sleep(600)
    Background.awaitIdle()
  }
  for (script in browser.executedScripts.drop(printedScripts[browser] ?: 0)) {
    if (script.startsWith("window.processRequests(")) {
      for (request in JsonParser.parseString(script.removePrefix("window.processRequests(").removeSuffix(")")).asJsonArray) {
        Host.log("page <- ${request.asJsonObject["first"].asString} ${request.asJsonObject["second"]}")
      }
    }
    else Host.log("page <- " + if (script.length > 100) script.take(100) + "..." else script)
  }
  printedScripts[browser] = browser.executedScripts.size
}

/** Prints the debugger console of the current (or last) session once its printing has settled, with its gutter's links. */
internal val jsConsoleCommands: Map<String, Command>
  get() = mapOf(
    "js-console" to {
      val console = jsConsoleView() as? LanguageConsoleBuilder.GutteredLanguageConsole ?: error("no legacy debugger console")
      var size = -1
      while (size != console.contentSize) {
        size = console.contentSize
        Thread.sleep(400)
      }
      console.printContent()
    },
    "js-web-console" to { printPageRequests() },
    "js-web-page" to { argument ->
      val (function, arguments) = argument.split(' ', limit = 2).let { it[0] to (it.getOrNull(1) ?: "[]") }
      if (!webConsoleBrowser().callQuery(function, arguments)) error("the page has no JSBridge.$function")
      printPageRequests()
    },
    "js-console-input" to { expression ->
      val console = jsConsoleView() as? WebConsoleView ?: error("the legacy console takes no input here (set -Dide.browser.jcef.enabled=true)")
      kotlinx.coroutines.runBlocking(Background.edt) {
        console.currentEditor.document.setText(expression)
        ConsoleExecuteAction.enter(console) ?: error("the web console has no execute action")
      }
      printPageRequests()
    },
    "js-console-complete" to { prefix ->
      // completion in the web console's input with the prefix typed: the names it offers
      val console = jsConsoleView() as? WebConsoleView ?: error("the legacy console has no completion here (set -Dide.browser.jcef.enabled=true)")
      val file = console.file as JavaScriptConsolePsiFile
      kotlinx.coroutines.runBlocking(Background.edt) { console.currentEditor.document.setText(prefix.trim()) }
      file.complete(prefix.trim())
      Thread.sleep(400)
      Background.awaitIdle()
      Host.log("Completion of '${prefix.trim()}': " + file.complete(prefix.trim()).joinToString { it.lookupString })
    },
    "js-scripts" to {
      Thread.sleep(400)
      Background.awaitIdle()
      val process = session.debugProcess as JavaScriptDebugProcess<*>
      fun print(info: FileInfo, indent: String) {
        for (child in info.getChildren().sortedWith(compareBy<FileInfo>({ it.weight }, { it.name }))) {
          Host.log("$indent${child.name}${if (child.isFile) "  <- " + child.url.toExternalForm() else "/"}")
          print(child, "$indent  ")
        }
      }
      print(process.sourceTabManager.root, "Scripts: ")
    },
    "js-web-clear" to {
      val clear = jsConsoleView().createConsoleActions().first { it.templatePresentation.icon == AllIcons.Actions.GC }
      invoke(clear, dataContext())
      printPageRequests()
    },
  )
