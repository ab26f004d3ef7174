/*
 * Runs a JavaScript debug configuration under the "Coverage" executor as a muted debug session
 * that records the browser's precise JavaScript coverage and CSS rule usage, then shows the result
 * in the coverage view. execute waits for the engine to prepare, saves documents, starts the
 * session, strips debugger tabs and registers a navigation notice. When the connection starts,
 * onProtocolStart turns tracking on. Before the process stops, onProtocolStop takes both snapshots
 * and merges them into one LCOV temp file. It then hands that file, on the UI thread, to
 * updateCoverageView, which copies it to the configuration's coverage file and asks the coverage
 * data manager to load it.
 */
package com.intellij.javascript.debugger.coverage

import com.intellij.coverage.CoverageDataManager
import com.intellij.coverage.CoverageHelper
import com.intellij.coverage.CoverageRunner
import com.intellij.coverage.CoverageRunnerData
import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.RunConfigurationBase
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.browsers.WebBrowser
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.DebuggableFileFinderImpl
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder
import com.intellij.javascript.debugger.createUrlToLocalMap
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavaScriptDebugRunner
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.testFramework.coverage.CoverageSerializationUtils
import com.intellij.javascript.testFramework.coverage.LcovCoverageReport
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSessionStartedResult
import com.intellij.execution.ui.ConsoleViewContentType
import com.jetbrains.debugger.wip.ChromeDebugProcess
import java.io.File
import java.io.IOException
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.css.StartRuleUsageTracking
import org.jetbrains.wip.protocol.css.TakeCoverageDelta
import org.jetbrains.wip.protocol.profiler.Enable
import org.jetbrains.wip.protocol.profiler.StartPreciseCoverage
import org.jetbrains.wip.protocol.profiler.StopPreciseCoverage
import org.jetbrains.wip.protocol.profiler.TakePreciseCoverage

class WipCoverageProgramRunner : JavaScriptDebugRunner() {
  override fun getRunnerId() = "WipCoverageProgramRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // Accepts only JavaScriptDebugConfiguration profiles run by the executor whose id is exactly
    // "Coverage"; any other executor or profile type is refused here.
    return profile is JavaScriptDebugConfiguration && "Coverage" == executorId
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    val runProfile = environment.runProfile as JavaScriptDebugConfiguration
    // The pair's first element is the engine and its second the browser; the same pair is passed
    // on to startSession so the debug process uses the prepared browser.
    val engineAndBrowser = JavaScriptDebugRunner.findEngineAndBrowser(runProfile.engineId)
    val promise = engineAndBrowser.first.prepareDebugger(environment.project, engineAndBrowser.second)
    return promise.then {
      // Writes all unsaved editor changes to disk before the session starts, so the page loads the
      // files as they appear in the editors.
      FileDocumentManager.getInstance().saveAllDocuments()
      val xSessionStartedResult = startSession(environment.project, environment, engineAndBrowser)
      // Tab removal and the listener both need the started session, so they run only after
      // startSession returns.
      hideDebuggerTabs(xSessionStartedResult.session)
      addNotification(xSessionStartedResult.session)
      xSessionStartedResult.runContentDescriptor
    }
  }

  private fun addNotification(session: XDebugSession) {
      @Suppress("UNCHECKED_CAST")
      val jsDebugProcess = session.debugProcess as JavaScriptDebugProcess<VmConnection<out WipVm>>
      // Prints the coverage notice each time the page navigates; if the JS console view has not
      // been created yet, nothing is printed, because getJSConsoleView(false) returns null.
      val listener = object : DebugEventListener {
        override fun navigated(newUrl: String) {
          super.navigated(newUrl)

          val jsConsoleView = jsDebugProcess.getJSConsoleView(false) ?: return
          jsConsoleView.print(JSDebuggerBundle.message("js.coverage.notification") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        }
      }

      jsDebugProcess.connection.addDebugListener(listener)
  }

  /**
   * Tabs are looked up by display name, and any that are not present are skipped; without a
   * session UI nothing happens.
   */
  private fun hideDebuggerTabs(session: XDebugSession) {
    val xDebuggerUi = session.ui ?: return
    val contentManager = xDebuggerUi.contentManager
    val variableTabContent = contentManager.findContent("Variables")
    val framesTabContent = contentManager.findContent("Frames")
    val scriptsTabContent = contentManager.findContent("Scripts")
    val elementsTabContent = contentManager.findContent("Elements")
    if (variableTabContent != null) contentManager.removeContent(variableTabContent, true)
    if (framesTabContent != null) contentManager.removeContent(framesTabContent, true)
    if (scriptsTabContent != null) contentManager.removeContent(scriptsTabContent, true)
    if (elementsTabContent != null) contentManager.removeContent(elementsTabContent, true)
  }

  private fun startSession(
    project: Project,
    environment: ExecutionEnvironment,
    engineAndBrowser: Pair<JavaScriptDebugEngine, WebBrowser>
  ): XSessionStartedResult {
    val runProfile = environment.runProfile
    // Throws if the configuration has no URI set.
    val uri = (runProfile as JavaScriptDebugConfiguration).uri!!
    val url = Urls.newFromIdea(uri)
    val webFileFinder = DebuggableFileFinderImpl(project, url)
    // A URL in the local file system is resolved directly; otherwise the profile's mappings
    // translate remote URLs to local files before falling back to the web finder.
    val debuggableFileFinder: DebuggableFileFinder = if (url.isInLocalFileSystem) {
      webFileFinder
    }
    else {
      val urlToLocalMap = createUrlToLocalMap(runProfile.mappings)
      RemoteDebuggingFileFinder(urlToLocalMap, webFileFinder)
    }

    val xDebugProcessStarter = object : XDebugProcessStarter() {
      override fun start(session: XDebugSession): XDebugProcess {
        val debugProcess = engineAndBrowser.first.createDebugProcess(session, WebBrowserId(engineAndBrowser.second.id),
                                                                     debuggableFileFinder, url, null, true)
        // Tracking starts as soon as the VM connection is up, so code that runs on the first page
        // load is also counted.
        debugProcess.connection.executeOnStart { vm -> onProtocolStart(debugProcess, vm as WipVm) }
        // Collection runs before the stop, while the connection can still answer the coverage
        // commands.
        debugProcess.beforeStopAction = { onProtocolStop(debugProcess, environment) }
        return debugProcess
      }
    }

    val debuggerManager = XDebuggerManager.getInstance(environment.project)
    val result = debuggerManager
      .newSessionBuilder(xDebugProcessStarter)
      .environment(environment)
      .startSession()

    // Breakpoints are muted so the page never pauses while coverage is recorded.
    result.session.isBreakpointMuted = true
    return result
  }

  internal fun onProtocolStart(jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>, vm: WipVm) {
    // The profiler domain is enabled before precise coverage starts, and the CSS manager before
    // rule usage tracking starts.
    vm.commandProcessor.send(Enable())
    (jsDebugProcess as ChromeDebugProcess).cssManager.enable()
    vm.commandProcessor.send(StartPreciseCoverage(true, true))
    vm.commandProcessor.send(StartRuleUsageTracking())
  }

  internal fun onProtocolStop(jsDebugProcess: JavaScriptDebugProcess<out VmConnection<*>>,
                              environment: ExecutionEnvironment): Promise<*> {
    // Without a WipVm main VM, the stop proceeds and nothing is collected.
    val vm = jsDebugProcess.mainVm as? WipVm ?: return Promises.nullPromise()
    val future = vm.commandProcessor
        .send(TakePreciseCoverage())
        .thenAsync { takePreciseCoverageResult ->
          WipCoverageReportProcessor.convertCoverageFormat(jsDebugProcess, takePreciseCoverageResult.result())
        }
    val cssFuture = vm.commandProcessor
        .send(TakeCoverageDelta())
        .thenAsync { takeCoverageDeltaResult ->
          WipCoverageReportProcessor.convertCssCoverageFormat(jsDebugProcess, takeCoverageDeltaResult.coverage())
        }

    // Results keep the order of the input list, so first is the JavaScript report and last the CSS
    // report; the CSS lines are merged into the JavaScript report.
    return Promises.collectResults(listOf(future as Promise<*>, cssFuture), false)
        .thenAsync { result ->
          val lcovCoverageReport = result.first() as LcovCoverageReport
          lcovCoverageReport.mergeReport( result.last() as LcovCoverageReport)

          // The merged report is first written to a temp file, which updateCoverageView later
          // copies to the configuration's coverage path.
          val coverage = FileUtil.createTempFile("covData", null)
          CoverageSerializationUtils.writeLCOV(lcovCoverageReport, coverage)
          // Runs on the UI thread and is dropped if the project has been disposed in the meantime.
          ApplicationManager.getApplication().invokeLater(
              { updateCoverageView(environment, coverage) },
              environment.project.disposed
          )
          // Precise coverage is stopped only after the snapshot is written, and the returned
          // promise completes with this command.
          vm.commandProcessor.send(StopPreciseCoverage())
        }
  }

  /**
   * Coverage runner data becomes the environment's runnerSettings, which updateCoverageView
   * requires to be non-null.
   */
  override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): RunnerSettings =
      CoverageRunnerData()

  private fun updateCoverageView(env: ExecutionEnvironment, coverageReport: File) {
    val runProfile = env.runProfile as RunConfigurationBase?
    CoverageHelper.resetCoverageSuit(runProfile!!)
    val coverageEnabledConfiguration = CoverageEnabledConfiguration.getOrCreate(runProfile)
    // With no coverage file path, or if copying fails, the method returns quietly and the view is
    // not updated.
    val coverageFilePath = coverageEnabledConfiguration.coverageFilePath ?: return
    try {
      FileUtil.copy(coverageReport, File(coverageFilePath))
    }
    catch (e: IOException) {
      return
    }

    val runnerSettings = env.runnerSettings ?: return
    val runner = CoverageRunner
        .getInstance(WipCoverageRunner::class.java) as WipCoverageRunner
    // The working directory is set to the project base path before the gathered coverage is
    // processed.
    runner.setWorkingDirectory(env.project.basePath)
    val dataManager = CoverageDataManager.getInstance(env.project)
    // Loads the copied LCOV file as the coverage for this profile.
    dataManager.processGatheredCoverage(runProfile, runnerSettings)
  }
}
