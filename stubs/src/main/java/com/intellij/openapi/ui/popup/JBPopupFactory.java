// Stand-in for the host platform: makes popups.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.popup.ActionPopupOptions;
import com.intellij.ui.popup.PopupFactoryImpl;

public final class JBPopupFactory {
  private static final JBPopupFactory ourInstance = new JBPopupFactory();

  public enum ActionSelectionAid { NUMBERING, ALPHA_NUMBERING, SPEEDSEARCH, MNEMONICS }

  public static JBPopupFactory getInstance() { return ourInstance; }

  public ListPopup createActionGroupPopup(String title, ActionGroup actionGroup, DataContext dataContext,
                                          ActionSelectionAid selectionAidMethod, boolean showDisabledActions,
                                          Runnable disposeCallback, int maxRowCount,
                                          Condition<? super AnAction> preselectActionCondition, String actionPlace) {
    return new PopupFactoryImpl.ActionGroupPopup(title, actionGroup, dataContext,
                                                 ActionPopupOptions.forAid(selectionAidMethod, showDisabledActions, maxRowCount,
                                                                           preselectActionCondition));
  }
}
