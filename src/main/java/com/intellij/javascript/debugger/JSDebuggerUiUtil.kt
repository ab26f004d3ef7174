/*
 * Holds the notification group registered as "JavaScript Debugger", looked up once when the object
 * is initialised.
 */
package com.intellij.javascript.debugger

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager

object JSDebuggerUiUtil {
  val NOTIFICATION_GROUP: NotificationGroup = NotificationGroupManager.getInstance()
    .getNotificationGroup("JavaScript Debugger")
}
