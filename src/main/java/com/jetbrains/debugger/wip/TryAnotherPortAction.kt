/*
 * Lets the user retry a Chrome connection. It clears the stored property js.chrome.debugger.port
 * plus the browser id, then restarts the session's run.
 */
package com.jetbrains.debugger.wip

import com.intellij.execution.runners.ExecutionUtil
import com.intellij.ide.util.PropertiesComponent
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.xdebugger.impl.XDebugSessionImpl

class TryAnotherPortAction internal constructor(private val connection: ChromeLocalVmConnection, text: String) : NotificationAction(text) {
  override fun actionPerformed(e: AnActionEvent, notification: Notification) {
    PropertiesComponent.getInstance().unsetValue("js.chrome.debugger.port." + connection.browser.id)
    val environment = (connection.session as? XDebugSessionImpl)?.executionEnvironment
    // The notification expires and the run restarts only for an XDebugSessionImpl that has an
    // environment. Otherwise the port is still cleared, but nothing restarts.
    if (environment != null) {
      notification.expire()
      ExecutionUtil.restart(environment)
    }
  }
}
