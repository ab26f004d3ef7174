/*
 * A notification action that, when picked from its notification, opens the IDE help topic about
 * Chrome user data.
 */
package com.jetbrains.debugger.wip

import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.help.HelpManager

class ChromeUserDataHelpAction internal constructor(text: String) : NotificationAction(text) {
  override fun actionPerformed(e: AnActionEvent, notification: Notification) {
    HelpManager.getInstance().invokeHelp("Configure_Debugging_Chrome_UserData")
  }
}
