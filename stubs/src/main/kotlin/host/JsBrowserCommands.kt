// Stand-in for the host platform: the launcher's commands for debugging pages in a browser (a JavaScript Debug
// configuration typed into its settings editor or made from context, run or debugged under the registered runner,
// exception breakpoints, reload, stop) and the front-end client that opens pages the host asks it to.
package host

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.ide.BrowserUtil
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.javascript.debugger.actions.ReloadInBrowserAction
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.javascript.debugger.common.rpc.HostToClientCommunicationApi
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.javascript.debugger.common.rpc.messaging.ReverseRequestMessage
import com.intellij.javascript.debugger.execution.DebuggableProcessRunConfigurationBase
import com.intellij.javascript.debugger.execution.DebuggableProcessRunConfigurationEditor
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfigurationProducer
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.project.projectId
import com.intellij.platform.rpc.RemoteApiProviderService
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebuggerManager
import fleet.rpc.remoteApiDescriptor
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.WeakHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** The configuration the last js-config or js-context made, per launcher. */
private val configurations = WeakHashMap<Launcher, RunConfiguration>()

internal val Launcher.configuration: RunConfiguration
  get() = configurations[this] ?: error("no configuration: use js-config or js-context first")


/** Runs the configuration under the registered runner that can run it with the executor. */
internal fun Launcher.runConfiguration(configuration: com.intellij.execution.configurations.RunProfile, executor: com.intellij.execution.Executor) {
  val runner = ExtensionPointName<ProgramRunner<*>>("com.intellij.programRunner").extensionList.firstOrNull { it.canRun(executor.id, configuration) }
               ?: error("no runner can ${executor.id} ${configuration.name}")
  runner.execute(ExecutionEnvironment(project, executor, runner, configuration))
}

/**
 * The front-end client of [ClientId.current] (the launcher's user): it subscribes to the host's commands through the
 * registered remote API and opens the pages it is asked to in the browser (headless here: it prints the page's title);
 * the browser session requests of split mode it answers as [answerBrowserRequest] does.
 */
internal fun Launcher.connectClient(): java.util.concurrent.CountDownLatch {
  val handled = java.util.concurrent.CountDownLatch(1)
  CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
    val api = RemoteApiProviderService.resolve(remoteApiDescriptor<HostToClientCommunicationApi>())
    val communicator = api.getHostToClientCommunication(project.projectId())
    for (request in communicator.requests) {
      val command = request.payload
      if (command is HostCommand.OpenInBrowser) {
        val browser = WebBrowserManager.getInstance().findBrowserById(command.browserId.id.toString())
        Host.log("Client opens ${command.url} in ${browser?.name}")
        if (browser != null) {
          // The real client shows the page in a browser window; here the browser only dumps the
          // page's DOM (--dump-dom), and just its title is logged.
          val process = ProcessBuilder(BrowserUtil.getOpenBrowserCommand(browser.path, command.url, listOf("--dump-dom"), true)).start()
          val page = process.inputStream.bufferedReader().readText()
          process.waitFor()
          Host.log("Client shows the page titled \"${Regex("<title>(.*?)</title>").find(page)?.groupValues?.get(1)}\"")
        }
        communicator.responses.send(ReverseRequestMessage(request.requestId, HostCommand.OpenInBrowser.OpenInBrowserResponse))
        handled.countDown()
      }
      else launch { communicator.responses.send(ReverseRequestMessage(request.requestId, answerBrowserRequest(command))) }
    }
  }
  return handled
}

/** The pages of the browser on the port the debugger stored for it (GET /json), or that it does not answer. */
private fun printBrowserPages() {
  val browser = WebBrowserManager.getInstance().getBrowsers().firstOrNull() ?: return
  val port = PropertiesComponent.getInstance().getInt("js.chrome.debugger.port.${browser.id}", -1)
  if (port < 0) return
  val text = try {
    val request = HttpRequest.newBuilder(URI("http://127.0.0.1:$port/json")).timeout(Duration.ofSeconds(2)).build()
    val pages = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body()
    val urls = Regex("\"type\": \"page\",\\s*\"url\": \"([^\"]*)\"").findAll(pages).map { it.groupValues[1] }.toList()
    "pages: " + urls.ifEmpty { listOf("(none)") }.joinToString()
  }
  catch (e: Exception) {
    "not answering"
  }
  Host.log("Browser on port $port: $text")
}

internal val jsBrowserCommands: Map<String, Command>
  get() = mapOf(
    "js-config" to { text ->
      // <URL or path>: a new JavaScript Debug configuration; the text is typed into its settings editor's URL field
      val type = ConfigurationTypeUtil.findConfigurationType(JavascriptDebugConfigurationType::class.java)
      val configuration = type.createTemplateConfiguration(project) as JavaScriptDebugConfiguration
      val editor = configuration.configurationEditor
      val field = SettingsDialog.components(editor.component).filterIsInstance<TextFieldWithBrowseButton>().firstOrNull() ?: error("no URL field")
      field.text = text.trim()
      editor.applyTo(configuration)
      configuration.setGeneratedName()
      editor.resetFrom(configuration)
      Host.log("Configuration ${configuration.name}: uri=${configuration.uri} browser=${configuration.engineId}; the URL field shows ${field.text}")
      configurations[this] = configuration
    },
    "js-context" to { path ->
      // <file>: the JavaScript Debug configuration the registered producer makes from the file
      val element = PsiManager.getInstance(project).findFile(file(path.trim())) ?: error("no file $path")
      val context = ConfigurationContext(element)
      val producer = ExtensionPointName<Any>("com.intellij.runConfigurationProducer").extensionList.filterIsInstance<JavaScriptDebugConfigurationProducer>().first()
      val settings = producer.createConfigurationFromContext(context)
      if (settings == null) {
        println("No JavaScript Debug configuration from $path")
      }
      else {
        val configuration = settings.configuration as JavaScriptDebugConfiguration
        Host.log("Configuration ${configuration.name} from $path: uri=${configuration.uri}, from this context: ${producer.isConfigurationFromContext(configuration, context)}")
        configurations[this] = configuration
      }
    },
    "js-page" to { mode ->
      // debug | run: the configuration under the registered runner with the Debug or the Run executor
      if (mode.trim() == "run") {
        val handled = connectClient()
        runConfiguration(configuration, DefaultRunExecutor.getRunExecutorInstance())
        if (!handled.await(WAIT_SECONDS, java.util.concurrent.TimeUnit.SECONDS)) println("(the client was not asked to open anything)")
      }
      else {
        startSession(configuration, DefaultDebugExecutor.getDebugExecutorInstance())
        awaitPauseOrEnd()
      }
    },
    "js-exception-breakpoint" to { mode ->
      // all | uncaught: an exception breakpoint of the registered type
      val type = ExtensionPointName<Any>("com.intellij.xdebugger.breakpointType").extensionList.filterIsInstance<JavaScriptExceptionBreakpointType>().first()
      val properties = JavaScriptExceptionBreakpointProperties().also { it.uncaughtOnly = mode.trim() == "uncaught" }
      XDebuggerManager.getInstance(project).breakpointManager.addBreakpoint(type, properties)
      println("Exception breakpoint: " + if (properties.uncaughtOnly) "uncaught only" else "all")
    },
    "js-reload" to {
      // resumes a paused session, performs the session toolbar's Reload in Browser action, then waits for the next pause
      if (session.suspendContext != null) session.resume()
      val toolbar = DefaultActionGroup()
      session.debugProcess.registerAdditionalActions(toolbar, DefaultActionGroup(), DefaultActionGroup())
      val action = toolbar.getChildren(null).filterIsInstance<ReloadInBrowserAction>().first()
      invoke(action, dataContext())
      awaitPauseOrEnd()
    },
    "js-nwjs" to { argument ->
      // <app folder or .nw file> [arguments]: an NW.js configuration (its settings typed into its editor, the NW.js
      // program the system property nwjs.path, else stubs/bin/nw), checked, then debugged under the registered runner
      val words = argument.trim().split(Regex("\\s+"), limit = 2)
      val type = ExtensionPointName<com.intellij.execution.configurations.ConfigurationType>("com.intellij.configurationType").extensionList.first { it.id == "NodeWebKit" }
      val configuration = type.configurationFactories.first().createTemplateConfiguration(project) as DebuggableProcessRunConfigurationBase
      val editor = configuration.getConfigurationEditor() as DebuggableProcessRunConfigurationEditor<DebuggableProcessRunConfigurationBase>
      editor.component
      editor.panel.inputPathField.text = java.nio.file.Path.of(project.basePath).resolve(words[0]).toString()
      editor.panel.programParametersField.text = words.getOrElse(1) { "" }
      editor.panel.exePathField.text = System.getProperty("nwjs.path", java.nio.file.Path.of("stubs/bin/nw").toAbsolutePath().toString())
      editor.applyTo(configuration)
      configuration.name = java.nio.file.Path.of(words[0]).fileName.toString()
      configuration.checkConfiguration()
      println("NW.js configuration checked: app ${configuration.inputPath}")
      startSession(configuration, DefaultDebugExecutor.getDebugExecutorInstance())
      awaitPauseOrEnd()
    },
    "js-stop" to { policy ->
      // tab | browser | nothing: stops the session with that termination policy, then shows the browser's pages
      Registry.setOption("js.debugger.chrome.termination.policy", when (policy.trim()) {
        "tab" -> "OnlyTab"
        "browser" -> "WholeProcess"
        else -> "DoNothing"
      })
      session.stop()
      if (!session.awaitEnd(WAIT_SECONDS)) println("(still running)")
      Thread.sleep(1000)
      printBrowserPages()
    },
  )
