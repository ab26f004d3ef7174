// Stand-in for the host platform: an action holding child actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean myPopup;

  /** A popup group shows as a submenu of its own. */
  public boolean isPopup() { return myPopup; }

  public void setPopup(boolean popup) { myPopup = popup; }

  public abstract AnAction[] getChildren(AnActionEvent e);

  @Override
  public void actionPerformed(AnActionEvent e) {}
}
