// Stand-in for the host platform: a notification balloon; shown, it is printed through host.Host.log.
package com.intellij.notification;

public final class Notification {
  private final String myGroupId;
  private final String myContent;
  private final com.intellij.openapi.ui.MessageType myType;

  Notification(String groupId, String content, com.intellij.openapi.ui.MessageType type) {
    myGroupId = groupId;
    myContent = content;
    myType = type;
  }

  public void notify(com.intellij.openapi.project.Project project) {
    host.Host.INSTANCE.log("Notification (" + myGroupId + ", " + myType + "): " + myContent);
  }
}
