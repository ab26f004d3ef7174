// Stand-in for the host platform: an action shown in a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction {
  private final String myText;

  protected NotificationAction(String text) { myText = text; }

  public String getText() { return myText; }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
