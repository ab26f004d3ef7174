// Stand-in for the host platform: how an action popup lists and selects its items.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Condition;

/**
 * The selection aid and the preselect condition are dropped, though the platform popup numbers and
 * preselects items by them.
 */
public final class ActionPopupOptions {
  private final boolean myShowDisabledActions;
  private final int myMaxRowCount;

  private ActionPopupOptions(boolean showDisabledActions, int maxRowCount) {
    myShowDisabledActions = showDisabledActions;
    myMaxRowCount = maxRowCount;
  }

  public static ActionPopupOptions forAid(JBPopupFactory.ActionSelectionAid aid, boolean showDisabledActions, int maxRowCount,
                                          Condition<? super AnAction> preselectCondition) {
    return new ActionPopupOptions(showDisabledActions, maxRowCount);
  }

  public boolean showDisabledActions() { return myShowDisabledActions; }

  public int getMaxRowCount() { return myMaxRowCount; }
}
