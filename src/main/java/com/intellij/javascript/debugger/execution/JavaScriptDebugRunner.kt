/*
 * Runs JavaScript debug configurations in one of two modes. Under the Run executor it asks the
 * current client to open the configuration's URI in the chosen browser and completes with no
 * descriptor. Under the Debug executor it saves all documents and starts a debug session. Both
 * paths run as a coroutine in a project-level scope, and the result is turned into a Promise. The
 * companion object also offers a separate lookup of an engine and browser pair, with fallbacks.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.RunConfigurationWithSuppressedDefaultDebugAction
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.backend.rpc.HostToClientMessagingService
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.javascript.debugger.common.rpc.messaging.HostCommand
import com.intellij.javascript.debugger.createUrlToLocalMap
import com.intellij.javascript.debugger.findByBrowserIdOrNameOrEngineId
import com.intellij.javascript.debugger.getEngines
import com.intellij.javascript.debugger.toPromise
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise

open class JavaScriptDebugRunner : AsyncProgramRunner<RunnerSettings>() {
  /**
   * Accepts only JavaScriptDebugConfiguration and only the Debug and Run executors. It declines an
   * executor when the profile suppresses that executor's default action.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    if (profile !is JavaScriptDebugConfiguration) return false
    return when (executorId) {
      ToolWindowId.DEBUG -> profile !is RunConfigurationWithSuppressedDefaultDebugAction
      ToolWindowId.RUN -> profile !is RunConfigurationWithSuppressedDefaultRunAction
      else -> false
    }
  }

  override fun getRunnerId(): String = "JavascriptDebugRunner"

  /**
   * The configuration, mode, engine and browser id are read on the calling thread before the
   * coroutine starts. So when no browser can be found, the ExecutionException is thrown directly
   * to the caller rather than failing the returned promise.
   */
  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val isRun = environment.executor.id == ToolWindowId.RUN
    val project = environment.project
    // The first registered engine always drives the session, whichever browser the configuration
    // names. first() throws if no engine is registered.
    val debugEngine = getEngines().first()
    val browserId = configuration.browserIdOrNull()
                    ?: throw ExecutionException(JSDebuggerBundle.message("javascript.debugger.could.not.find.debuggable.browser"))
    @Suppress("DEPRECATION")
    return project.service<JavaScriptDebugRunnerCoroutineScope>().cs.async {
      if (isRun) {
        // The configuration must have a URI here. Otherwise the !! fails the coroutine and, with
        // it, the promise. The request goes to ClientId.current, the client bound to this
        // coroutine's context.
        project.service<HostToClientMessagingService>().sendRequestToClient(ClientId.current, HostCommand.OpenInBrowser(configuration.uri!!, browserId))
        return@async null
      }
      else {
        // Saving all documents inside a write action makes the files on disk match the editor
        // contents before the debugger starts resolving them.
        writeAction {
          FileDocumentManager.getInstance().saveAllDocuments()
        }
        return@async startSession(project, environment, debugEngine, browserId, configuration.isAllowSourceMapHeavyProcessing)
      }
    }.toPromise()
  }

  private suspend fun startSession(
    project: Project,
    environment: ExecutionEnvironment,
    debugEngine: JavaScriptDebugEngine,
    browserId: WebBrowserId,
    allowSourceMapHeavyProcessing: Boolean,
  ): RunContentDescriptor {
    val configuration = environment.runProfile as JavaScriptDebugConfiguration
    val url = configuration.uri!!.let(Urls::newFromIdea)
    // Starts with the local finder. When the URL is not in the local file system, that finder is
    // wrapped in a RemoteDebuggingFileFinder built from the configuration's URL mappings. Both
    // finders get the same heavy source-map flag.
    var fileFinder: DebuggableFileFinder = DebuggableFileFinderImpl(project, url).also {
      it.allowSourceMapHeavyProcessing = allowSourceMapHeavyProcessing
    }
    if (!url.isInLocalFileSystem) {
      fileFinder = RemoteDebuggingFileFinder(createUrlToLocalMap(configuration.mappings), fileFinder).also {
        it.allowSourceMapHeavyProcessing = allowSourceMapHeavyProcessing
      }
    }
    // The session is built and started on the EDT. The returned session must carry a run content
    // descriptor, or the !! throws.
    return withContext(Dispatchers.EDT) {
      XDebuggerManager.getInstance(environment.project)
        .newSessionBuilder(object : XDebugProcessStarter() {
          override fun start(session: XDebugSession): XDebugProcess {
            return debugEngine.createDebugProcess(session, browserId, fileFinder, url, null, true)
          }
        })
        .environment(environment)
        .startSession()
        .runContentDescriptor!!
    }
  }

  companion object {
    /**
     * Tries in order: findByBrowserIdOrName, then findByBrowserIdOrNameOrEngineId, then the first
     * browser passing BROWSER_CONDITION with its engine, then the first registered engine. For the
     * last two of these engine paths, the browser is the engine's own browser or else the first
     * browser of its family. A null argument skips the first two steps.
     */
    fun findEngineAndBrowser(browserIdOrNameOrEngineId: String?): Pair<JavaScriptDebugEngine, WebBrowser> {
      var info: Pair<JavaScriptDebugEngine, WebBrowser>? = null
      if (browserIdOrNameOrEngineId != null) {
        info = JavaScriptDebugEngine.findByBrowserIdOrName(browserIdOrNameOrEngineId)
      }
      if (info != null) return info

      var debugEngine: JavaScriptDebugEngine? = if (browserIdOrNameOrEngineId == null) null else findByBrowserIdOrNameOrEngineId(browserIdOrNameOrEngineId)
      if (debugEngine == null) {
        val defaultBrowser = WebBrowserManager.getInstance().getBrowsers(JavaScriptDebugSettingsEditor.BROWSER_CONDITION).firstOrNull()
        if (defaultBrowser != null) {
          debugEngine = JavaScriptDebugEngine.findByBrowser(defaultBrowser)
          return Pair.create(debugEngine, defaultBrowser)
        }
        debugEngine = getEngines().first()
      }
      val notNullBrowser: WebBrowser = debugEngine.browser ?: WebBrowserManager.getInstance().getFirstBrowser(debugEngine.browserFamily)
      return Pair.create(debugEngine, notNullBrowser)
    }
  }
}

/**
 * Project-level service whose constructor receives a platform-provided CoroutineScope. The async
 * work in execute is launched here, so it belongs to this project's scope.
 */
@Service(Service.Level.PROJECT)
private class JavaScriptDebugRunnerCoroutineScope(val cs: CoroutineScope)

// When the engine id is not a browser UUID, the first Chrome browser is used instead
private fun JavaScriptDebugConfiguration.browserIdOrNull(): WebBrowserId? {
  /**
   * UUID.fromString throws for a non-UUID engine id, and runCatching turns that into the Chrome
   * fallback. If no Chrome browser exists either, the function returns null and execute throws.
   */
  val debuggableBrowserUUID = runCatching { UUID.fromString(engineId) }.getOrElse {
    WebBrowserManager.getInstance().getFirstBrowserOrNull(BrowserFamily.CHROME)?.id
  } ?: return null
  return WebBrowserId(debuggableBrowserUUID)
}
