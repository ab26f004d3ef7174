// Stand-in for the host platform: finds the notification groups registered in plugin.xml.
package com.intellij.notification;

import host.PluginXml;

public final class NotificationGroupManager {
  private static final NotificationGroupManager ourInstance = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() { return ourInstance; }

  /** Null where no notificationGroup has the id. */
  public NotificationGroup getNotificationGroup(String groupId) {
    // A fresh group each call, unlike the platform's registered one.
    return PluginXml.INSTANCE.extensionPoint("com.intellij.notificationGroup").stream()
      .anyMatch(e -> groupId.equals(e.getAttributes().get("id"))) ? new NotificationGroup(groupId) : null;
  }
}
