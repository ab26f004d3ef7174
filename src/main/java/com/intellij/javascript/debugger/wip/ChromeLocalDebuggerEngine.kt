/*
 * Creates the Chrome debug process for a session. The registry flag "js.debugger.browser.split"
 * decides which connection is used. When it is set, a ChromeRpcVmConnection is used, running on a
 * per-session coroutine scope taken from a project-level service. Otherwise a
 * ChromeLocalVmConnection is used for the browser looked up by id. On both paths the debug process
 * is built over the connection before the connection is started.
 */
package com.intellij.javascript.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebugEngine
import com.intellij.javascript.debugger.common.browser.RunConfigurationId
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.Url
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.debugger.wip.ChromeDebugProcess
import com.jetbrains.debugger.wip.ChromeLocalVmConnection
import kotlinx.coroutines.CoroutineScope
import java.util.UUID

open class ChromeLocalDebuggerEngine : JavaScriptDebugEngine() {
  override val browserFamily: BrowserFamily = BrowserFamily.CHROME

  override fun createDebugProcess(
    session: XDebugSession,
    browserId: WebBrowserId,
    fileFinder: DebuggableFileFinder,
    initialUrl: Url?,
    executionResult: ExecutionResult?,
    usePreliminaryPage: Boolean
  ): ChromeDebugProcess {
    // Unchecked cast: a session that is not an XDebugSessionImpl throws ClassCastException here.
    // session.id, used below, comes from the implementation.
    session as XDebugSessionImpl

    if (Registry.`is`("js.debugger.browser.split")) {
      val cs = session.project.service<ChromeLocalDebuggerEngineCoroutineScope>().cs

      // Each session gets its own child scope. ChromeRpcVmConnection cancels this scope when it
      // closes, which ends that session's work without cancelling the project-level scope.
      val connectionCs: CoroutineScope = cs.childScope(name = "ChromeLocalDebugSession [${session.id}]")

      // Throws ClassCastException if the run profile is not a RunConfiguration.
      val runConfiguration = session.runProfile as RunConfiguration
      val runConfigurationId = RunConfigurationId.fromRunConfiguration(runConfiguration)
      // Only a JavaScriptDebugConfiguration can ask for a temporary user data dir; every other
      // configuration gets false.
      val useTemporaryUserDataDir = (runConfiguration as? JavaScriptDebugConfiguration)?.isUseTemporaryUserDataDir == true
      val connection = ChromeRpcVmConnection(
        project = session.project,
        runConfigurationId = runConfigurationId,
        debugSessionId = session.id,
        browserId = browserId,
        url = initialUrl?.toExternalForm(),
        useTemporaryUserDataDir = useTemporaryUserDataDir,
        cs = connectionCs,
      )
      val debugProcess = BrowserChromeDebugProcess(session, fileFinder, connection, executionResult)
      // Returns at once; launching and attaching happen in a coroutine on connectionCs.
      connection.connectAsync()

      return debugProcess
    }
    else {
      // Throws NullPointerException if no browser is registered under this id.
      val browser = WebBrowserManager.getInstance().findBrowserById(browserId.id.toString())!!
      val connection = ChromeLocalVmConnection(initialUrl, browser = browser, session = session)
      val debugProcess = BrowserChromeDebugProcess(session, fileFinder, connection, executionResult)
      connection.connect()

      return debugProcess
    }
  }
}

/**
 * Project-level service whose only job is to hold a coroutine scope provided by the platform, used
 * as the parent of the per-session scopes.
 */
@Service(Service.Level.PROJECT)
private class ChromeLocalDebuggerEngineCoroutineScope(val cs: CoroutineScope)
