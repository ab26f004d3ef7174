// Stand-in for the host platform: a group of notifications registered in plugin.xml (notificationGroup).
package com.intellij.notification;

public final class NotificationGroup {
  private final String myDisplayId;

  NotificationGroup(String displayId) { myDisplayId = displayId; }

  public String getDisplayId() { return myDisplayId; }

  public Notification createNotification(String content, NotificationType type) { return new Notification(myDisplayId, content, type); }
}
