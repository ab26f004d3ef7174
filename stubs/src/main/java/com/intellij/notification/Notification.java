// Stand-in for the host platform: a notification balloon; shown ones are printed through the host log.
package com.intellij.notification;

import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

/**
 * Only logs through the host when notified; the group id is dropped, unlike the platform's
 * balloon.
 */
public class Notification {
  private final String myContent;
  private final NotificationType myType;
  private final List<NotificationAction> myActions = new ArrayList<>();
  private boolean myExpired;

  public Notification(String groupId, String content, NotificationType type) {
    myContent = content;
    myType = type;
  }

  public Notification addAction(NotificationAction action) {
    myActions.add(action);
    return this;
  }

  public void notify(Project project) { host.Host.INSTANCE.log("Notification " + myType + ": " + myContent); }

  public void expire() { myExpired = true; }

  public boolean isExpired() { return myExpired; }
}
