// Stand-in for the host platform: a group of notifications registered in plugin.xml (notificationGroup).
package com.intellij.notification;

/**
 * Creates notifications tagged with its display id; the MessageType overload turns INFO into
 * INFORMATION and looks up other types by name.
 */
public final class NotificationGroup {
  private final String myDisplayId;

  NotificationGroup(String displayId) { myDisplayId = displayId; }

  public String getDisplayId() { return myDisplayId; }

  public Notification createNotification(String content, NotificationType type) { return new Notification(myDisplayId, content, type); }

  public Notification createNotification(String content, com.intellij.openapi.ui.MessageType type) {
    return createNotification(content, type == com.intellij.openapi.ui.MessageType.INFO ? NotificationType.INFORMATION : NotificationType.valueOf(type.name()));
  }
}
