/*
 * Browser flavour of the Chrome debug process: it turns on the elements inspector when built and,
 * when a registry flag (default on) allows, adds pattern-based breakpoints before the usual
 * breakpoint setup. It also strips hex address suffixes from member names and adds a reload action
 * to the left toolbar. reloadPage works separately over a command processor: it reads the scroll
 * position, reloads without cache, then scrolls back.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.ExecutionResult
import com.intellij.javascript.debugger.DebuggableFileFinder
import com.intellij.javascript.debugger.JavaScriptDebuggerViewSupport
import com.intellij.javascript.debugger.actions.ReloadInBrowserAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.util.registry.Registry
import com.intellij.xdebugger.XDebugSession
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.wip.WipCommandProcessor
import org.jetbrains.wip.WipVm
import org.jetbrains.wip.protocol.page.Reload
import org.jetbrains.wip.protocol.runtime.Evaluate
import java.util.regex.Pattern

open class BrowserChromeDebugProcess(session: XDebugSession, finder: DebuggableFileFinder,
                                     connection: VmConnection<out WipVm>, executionResult: ExecutionResult? = null) : ChromeDebugProcess(session, finder, connection, executionResult) {
  init {
    setElementsInspectorEnabled(true)
  }

  override fun beforeInitBreakpoints(vm: Vm) {
    if (Registry.`is`("js.debugger.chrome.use.any.breakpoint", true)) {
      // first-line breakpoints for scripts whose names match these patterns
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, "^[^/\\\\]+-\\d+\\.([jJ][sS])$")
      // Matches names ending in bundle.js right after a dot, slash or backslash, such as
      // dist/bundle.js or app.bundle.js, but not mybundle.js.
      lineBreakpointManager.setAnyFirstLineBreakpoint(vm, "[.\\\\/]bundle\\.js$")
    }

    super.beforeInitBreakpoints(vm)
  }

  override fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport {
    return BrowserJavaScriptDebuggerViewSupport(this)
  }

  override fun normalizeMemberNameIfNotProcessedByDebugAware(name: String) = HEX_POSTFIX_PATTERN.matcher(name).replaceAll("")

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    super.registerAdditionalActions(leftToolbar, topToolbar, settings)
    leftToolbar.addAction(ReloadInBrowserAction(), Constraints(Anchor.AFTER, "Rerun"))
  }
}

private val HEX_POSTFIX_PATTERN = Pattern.compile("@0x\\p{XDigit}+")

// Reloads the page and restores its scroll position afterwards
fun reloadPage(commandProcessor: WipCommandProcessor) {
  // returnByValue makes the result a plain map of the values rather than a remote object
  // reference.
  commandProcessor.send(Evaluate("(function() { return {x: window.scrollX, y: window.scrollY, url: document.URL} })()", returnByValue = true))
    .onSuccess {
      @Suppress("UNCHECKED_CAST")
      val scrollPosition = it.result().value() as Map<String, Any?>
      val reloadResult = commandProcessor.send(Reload(ignoreCache = true))
      // Coordinates are rounded, so a scroll of 0.4 pixels counts as zero and no restore is sent.
      if (Math.round(scrollPosition["x"] as Double) != 0L || Math.round(scrollPosition["y"] as Double) != 0L) {
        reloadResult.onSuccess {
          // Sent only after the reload succeeds; the Double values are inserted as text, e.g.
          // window.scroll(0.0, 120.0).
          commandProcessor.send(Evaluate("window.scroll(${scrollPosition["x"]}, ${scrollPosition["y"]})"))
        }
      }
    }
    .onError {
      // If reading the position fails, the page is still reloaded, just without restoring scroll.
      commandProcessor.send(Reload(ignoreCache = true))
    }
}
