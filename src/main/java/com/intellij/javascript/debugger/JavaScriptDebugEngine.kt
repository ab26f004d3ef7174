package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.ide.browsers.BrowserFamily
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.common.browser.WebBrowserId
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Pair
import com.intellij.util.Url
import com.intellij.openapi.project.Project
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import com.intellij.xdebugger.XDebugSession

private val EP_NAME = ExtensionPointName<JavaScriptDebugEngine>("com.intellij.javascript.debugger.engine")

/** The registered debug engines, in registration order. */
fun getEngines(): List<JavaScriptDebugEngine> = EP_NAME.extensionList

/** The engine of the browser with this id or name, else the engine whose id (its class name) this is. */
fun findByBrowserIdOrNameOrEngineId(browserIdOrNameOrEngineId: String): JavaScriptDebugEngine? =
  JavaScriptDebugEngine.findByBrowserIdOrName(browserIdOrNameOrEngineId)?.first
  ?: getEngines().firstOrNull { it.id == browserIdOrNameOrEngineId }

/**
 * Debugs pages of one browser family: it makes the debug process of a session in a browser of that family.
 */
abstract class JavaScriptDebugEngine {
  /**
   * Engines are matched to browsers by this family.
   */
  abstract val browserFamily: BrowserFamily

  /** The browser this engine is bound to; null for any browser of its family. */
  open val browser: WebBrowser?
    get() = null

  /**
   * Defaults to the simple class name, which findByBrowserIdOrNameOrEngineId compares against.
   */
  open val id: String
    get() = javaClass.simpleName

  abstract fun createDebugProcess(session: XDebugSession,
                                  browserId: WebBrowserId,
                                  fileFinder: DebuggableFileFinder,
                                  initialUrl: Url?,
                                  executionResult: ExecutionResult?,
                                  usePreliminaryPage: Boolean): JavaScriptDebugProcess<*>

  /** Gets the browser ready to be debugged before a session starts (nothing to do by default). */
  open fun prepareDebugger(project: Project, browser: WebBrowser): Promise<*> = resolvedPromise<Any?>()

  companion object {
    // The string is looked up with findBrowserById only; the result is null when there is no such
    // browser or no engine for its family.
    fun findByBrowserIdOrName(browserIdOrName: String): Pair<JavaScriptDebugEngine, WebBrowser>? {
      val browser = WebBrowserManager.getInstance().findBrowserById(browserIdOrName) ?: return null
      // The first engine registered for the family wins.
      val engine = getEngines().firstOrNull { it.browserFamily == browser.family } ?: return null
      return Pair.create(engine, browser)
    }

    // Falls back to the first registered engine, and throws NoSuchElementException when none is
    // registered.
    fun findByBrowser(browser: WebBrowser): JavaScriptDebugEngine =
      getEngines().firstOrNull { it.browserFamily == browser.family } ?: getEngines().first()
  }
}
