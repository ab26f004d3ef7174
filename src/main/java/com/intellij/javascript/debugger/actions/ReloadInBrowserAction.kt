/*
 * Provides a debugger action that reloads the page in the browser being debugged through a Chrome
 * debug process. update and actionPerformed share isAvailable. It resolves the session's debug
 * process and runs the given callback only when that process is a BrowserChromeDebugProcess.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.icons.AllIcons
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil
import com.jetbrains.debugger.wip.BrowserChromeDebugProcess
import com.jetbrains.debugger.wip.reloadPage
import org.jetbrains.wip.WipVm

class ReloadInBrowserAction : AnAction() {
  init {
    templatePresentation.apply {
      text = JSDebuggerBundle.message("js.reload.in.browser.text")
      description = JSDebuggerBundle.message("js.reload.in.browser.description")
      setIcon(AllIcons.Actions.Refresh)
    }
  }

  override fun update(e: AnActionEvent) {
    // The empty callback turns this into a pure check; only the enabled state changes and
    // visibility is left alone.
    e.presentation.isEnabled = isAvailable(e) {}
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    isAvailable(e) { debugProcess ->
      (debugProcess.mainVm as? WipVm)?.let {
        reloadPage(it.commandProcessor)
      }
    }
  }

  private fun isAvailable(e: AnActionEvent, onAvailableRunnable: (BrowserChromeDebugProcess) -> Unit): Boolean {
    val debugProcess = DebuggerUIUtil.getSession(e)?.debugProcess as? BrowserChromeDebugProcess ?: return false
    onAvailableRunnable(debugProcess)
    return true
  }
}
