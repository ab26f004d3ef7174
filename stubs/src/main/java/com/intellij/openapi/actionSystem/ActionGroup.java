// Stand-in for the host platform: an action holding child actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {}
}
