// Stand-in for the host platform: finds the debug session of an action's context (the launcher's current one).
package com.intellij.xdebugger.impl.ui

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager

object DebuggerUIUtil {
  @JvmStatic
  fun getSession(e: AnActionEvent): XDebugSession? =
    e.getData(CommonDataKeys.PROJECT)?.let { XDebuggerManager.getInstance(it).currentSession }
}
