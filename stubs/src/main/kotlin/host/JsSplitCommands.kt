// Stand-in for the host platform: the launcher's commands for split mode (the browser runs on the client: the registry
// switch, the client's browser chooser in an npm configuration's settings editor) and the client's side of the browser
// sessions the host asks for: it starts the headless Chromium and relays its DevTools protocol both ways.
package host

import com.intellij.icons.AllIcons
import com.intellij.ide.BrowserUtil
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.ui.icons.rpcId
import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.javascript.debugger.common.browser.WebBrowserDTO
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.lang.javascript.buildTools.npm.rc.NpmConfigurationType
import com.intellij.lang.javascript.buildTools.npm.rc.NpmRunConfiguration
import com.intellij.lang.javascript.buildTools.npm.rc.StartBrowserSettingsHolder
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.debugger.impl.rpc.XDebugSessionId
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.file.Files
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComboBox
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A browser the client runs for a debug session: its process and the channels its DevTools messages go through. */
private class BrowserSession(val process: Process, val toBrowser: Channel<String>, val fromBrowser: Channel<String>) {
  fun end() {
    toBrowser.close()
    fromBrowser.close()
    process.destroy()
  }
}

private val browserSessions = ConcurrentHashMap<XDebugSessionId, BrowserSession>()

/** The client's answer to a browser request of the host. */
internal suspend fun answerBrowserRequest(command: HostCommand.Request<*>): HostCommand.Response = when (command) {
  is HostCommand.GetAvailableBrowsers -> HostCommand.GetAvailableBrowsers.GetAvailableBrowsersResponse(clientBrowsers(command.family))
  is HostCommand.OpenBrowserSettings -> HostCommand.OpenBrowserSettings.OpenBrowserSettingsResponse(clientBrowsers(command.family))
  is HostCommand.LaunchBrowserSession -> launchBrowserSession(command)
  is HostCommand.TerminateBrowserSession -> {
    val session = browserSessions.remove(command.id)
    Host.log("Client stops the browser of session ${command.id.uid}" + if (session == null) ": none" else "")
    session?.end()
    if (session == null) HostCommand.TerminateBrowserSession.Error("No browser session ${command.id.uid}") else HostCommand.TerminateBrowserSession.Success
  }
  is HostCommand.OpenInBrowser -> error("answered by the client itself")
}

private fun clientBrowsers(family: com.intellij.ide.browsers.BrowserFamily?): List<WebBrowserDTO> {
  val browsers = WebBrowserManager.getInstance().getBrowsers { family == null || it?.family == family }
  Host.log("Client lists its ${family ?: "all"} browsers: ${browsers.joinToString { it.name }.ifEmpty { "none" }}")
  return browsers.map { WebBrowserDTO(it.id, it.name, AllIcons.General.Web.rpcId()) }
}

/** Starts the browser headless with a DevTools port, connects to its browser endpoint and relays its messages. */
private suspend fun launchBrowserSession(command: HostCommand.LaunchBrowserSession): HostCommand.LaunchBrowserSession.LaunchResponse = withContext(Dispatchers.IO) {
  val browser = WebBrowserManager.getInstance().findBrowserById(command.browserId.id.toString())
                ?: return@withContext HostCommand.LaunchBrowserSession.Error.Failed("No browser ${command.browserId.id}: see <a href=\"#browsersettings\">the browser settings</a>")
  Host.log("Client starts ${browser.name} for ${command.runConfigurationId}")
  val profile = Files.createTempDirectory("split-browser")
  val process = ProcessBuilder(BrowserUtil.getOpenBrowserCommand(browser.path, "about:blank", listOf("--remote-debugging-port=0", "--user-data-dir=$profile"), true))
    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
  val log = process.errorStream.bufferedReader()
  val endpoint = generateSequence { log.readLine() }.firstNotNullOfOrNull { Regex("DevTools listening on (ws://\\S+)").find(it)?.groupValues?.get(1) }
                 ?: return@withContext HostCommand.LaunchBrowserSession.Error.Failed("${browser.name} did not start: exit code ${process.waitFor()}")
  Thread { log.readLines() }.apply { isDaemon = true }.start()
  val session = BrowserSession(process, Channel(Channel.UNLIMITED), Channel(Channel.UNLIMITED))
  val socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI(endpoint), object : WebSocket.Listener {
    private val text = StringBuilder()

    override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
      text.append(data)
      if (last) session.fromBrowser.trySend(text.toString()).also { text.clear() }
      webSocket.request(1)
      return null
    }

    override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String?): CompletionStage<*>? = null.also { session.end() }

    override fun onError(webSocket: WebSocket, error: Throwable) = session.end()
  }).await()
  CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
    for (message in session.toBrowser) socket.sendText(message, true).await()
    socket.abort()
  }
  process.onExit().thenRun {
    session.end()
    profile.toFile().deleteRecursively()
  }
  browserSessions[command.debugSessionId] = session
  HostCommand.LaunchBrowserSession.Success(CdpTransport(session.toBrowser, session.fromBrowser))
}

internal val jsSplitCommands: Map<String, Command>
  get() = mapOf(
    "js-split" to { mode ->
      // on | off: the registry switch of split mode; on, the launcher's client connects and answers the host
      val on = mode.trim() == "on"
      Registry.setValue("js.debugger.browser.split", on)
      if (on) connectClient()
      println("Split mode " + if (on) "on: the client answers the host's browser requests" else "off")
    },
    "js-npm-browser" to {
      // the settings editor of a new npm configuration (its browser part), painted to npm-browser.png once the browser
      // chooser has its browsers
      val configuration = NpmConfigurationType.getInstance().createTemplateConfiguration(project) as NpmRunConfiguration
      val editor = configuration.getConfigurationEditor()
      SettingsDialog.show(object : Configurable {
        override fun getDisplayName() = "npm: ${configuration.name}"
        override fun createComponent(): JComponent = editor.component
        override fun isModified() = true
        override fun apply() = editor.applyTo(configuration as StartBrowserSettingsHolder)
        override fun reset() = editor.resetFrom(configuration)
      })
      val combo = SettingsDialog.components(editor.component).filterIsInstance<JComboBox<*>>().first()
      val loading = com.intellij.ide.IdeBundle.message("progress.text.loading")
      Background.waitUntil(WAIT_SECONDS) { combo.itemCount > 0 && SettingsDialog.comboText(combo, 0) != loading }
      SettingsDialog.print(java.nio.file.Path.of(project.basePath, "npm-browser.png"))
    },
  )
