// Stand-in for the host platform: the kinds of notifications.
package com.intellij.notification;

public enum NotificationType { INFORMATION, WARNING, ERROR }
