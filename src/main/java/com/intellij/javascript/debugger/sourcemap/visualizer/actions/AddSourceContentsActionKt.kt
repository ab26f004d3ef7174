@file:JvmName("AddSourceContentsActionKt")

package com.intellij.javascript.debugger.sourcemap.visualizer.actions

import com.intellij.notification.NotificationGroupManager
import org.jetbrains.annotations.NonNls

/**
 * Looked up lazily, on first notification rather than at class load.
 */
internal val NOTIFICATION_GROUP by lazy { NotificationGroupManager.getInstance().getNotificationGroup("Source Map") }

@NonNls
internal const val SOURCES_CONTENT = "sourcesContent"
