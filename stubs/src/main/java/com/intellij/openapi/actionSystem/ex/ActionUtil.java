// Stand-in for the host platform: invoking an action as the host does (update, then perform when enabled and visible).
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import java.awt.event.InputEvent;

public final class ActionUtil {
  /** The action takes the other's (by id) text. */
  public static void copyFrom(com.intellij.openapi.actionSystem.AnAction action, String actionId) { action.getTemplatePresentation().setText(actionId); }

  public static void invokeAction(AnAction action, DataContext dataContext, String place, InputEvent inputEvent, Runnable onDone) {
    AnActionEvent event = AnActionEvent.createFromAnAction(action, inputEvent, place, dataContext);
    action.update(event);
    if (event.getPresentation().isEnabledAndVisible()) action.actionPerformed(event);
    if (onDone != null) onDone.run();
  }
}
