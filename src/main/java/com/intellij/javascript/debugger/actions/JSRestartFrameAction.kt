/*
 * Offers a debugger action that restarts the selected JavaScript call frame. update walks a chain
 * of checks: debug session, current frame, the frame VM's suspend context manager, its restart
 * support, and finally the Node.js interpreter version. It hides the action at the first check
 * that fails. actionPerformed repeats the session, frame and manager lookups, asks the manager to
 * restart the frame and, once that succeeds, reports the session's current suspend context as
 * reached again.
 */
package com.intellij.javascript.debugger.actions

import com.intellij.icons.AllIcons
import com.intellij.ide.ActivityTracker
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.nodejs.debug.NodeDebugRunConfiguration
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.text.SemVer
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.intellij.xdebugger.impl.ui.DebuggerUIUtil
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.wip.WipCallFrame
import org.jetbrains.wip.WipSuspendContextManager

class JSRestartFrameAction : AnAction() {
  init {
    templatePresentation.apply {
      text = JSDebuggerBundle.message("js.restart.frame.text")
      description = JSDebuggerBundle.message("js.restart.frame.description")
      setIcon(AllIcons.Actions.RestartFrame)
    }
  }

  override fun update(e: AnActionEvent) {
    val session = DebuggerUIUtil.getSession(e)
    if (session == null) {
      hideAction(e)
      return
    }

    val stackFrame = session.currentStackFrame as? CallFrameView
    if (stackFrame == null) {
      hideAction(e)
      return
    }

    val suspendContextManager = stackFrame.vm?.suspendContextManager as? WipSuspendContextManager
    if (suspendContextManager == null) {
      hideAction(e)
      return
    }
    if (!suspendContextManager.isRestartFrameSupported) {
      hideAction(e)
      return
    }

    val callFrame = stackFrame.callFrame
    if (!suspendContextManager.canRestartFrame(callFrame)) {
      hideAction(e)
      return
    }

    // Only Node run configurations that have an interpreter can make the action visible; any other
    // profile, or a session that is not an XDebugSessionImpl, falls through to the final
    // hideAction.
    val profile = (session as? XDebugSessionImpl)?.executionEnvironment?.runProfile
    if (profile is NodeDebugRunConfiguration) {
      val interpreter = profile.interpreter
      if (interpreter != null) {
        val version = interpreter.cachedVersion?.get() as? SemVer
        // An unknown version hides the action for now; the fetch callback bumps ActivityTracker so
        // the platform runs update again and finds the version cached.
        if (version == null) {
          // refresh actions once the interpreter version becomes known
          interpreter.fetchVersion {
            ActivityTracker.getInstance().inc()
          }
          hideAction(e)
        }
        else {
          // Shown only for interpreters below 17.0.0: 16.14.0 enables it, while 17.0.0 or 18.2.0
          // hide it.
          e.presentation.setEnabledAndVisible(!version.isGreaterOrEqualThan(17, 0, 0))
        }
        return
      }
    }

    hideAction(e)
  }

  private fun hideAction(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(false)
  }

  override fun getActionUpdateThread() = ActionUpdateThread.BGT

  override fun actionPerformed(e: AnActionEvent) {
    val session = DebuggerUIUtil.getSession(e) ?: return
    val stackFrame = session.currentStackFrame as? CallFrameView ?: return
    val suspendContextManager = stackFrame.vm?.suspendContextManager as? WipSuspendContextManager ?: return
    // Unlike update, this also requires a WipCallFrame and does not check the interpreter version,
    // which is checked only in update.
    val callFrame = stackFrame.callFrame as? WipCallFrame ?: return
    // The restart is asynchronous, so the session is told its position was reached only in the
    // success callback.
    suspendContextManager.restartFrame(callFrame).onSuccess {
      session.positionReached(session.suspendContext!!)
    }
  }
}
