// Stand-in for the host platform: the popup of an action group; showing it prints its items (host.Menus).
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.ui.popup.ListPopup;
import host.Menus;

import java.awt.Component;

/**
 * Prints the group's items through host.Menus; the data context and component given to the show
 * methods are ignored, where the platform places the popup by them.
 */
public final class PopupFactoryImpl {
  public static class ActionGroupPopup implements ListPopup {
    private final String myTitle;
    private final ActionGroup myGroup;
    private final DataContext myDataContext;
    private final ActionPopupOptions myOptions;

    public ActionGroupPopup(String title, ActionGroup group, DataContext dataContext, ActionPopupOptions options) {
      myTitle = title;
      myGroup = group;
      myDataContext = dataContext;
      myOptions = options;
    }

    public ActionGroup getActionGroup() { return myGroup; }

    @Override
    public void showInBestPositionFor(DataContext dataContext) { show(); }

    @Override
    public void showUnderneathOf(Component component) { show(); }

    private void show() {
      Menus.INSTANCE.show(myTitle == null ? "Popup" : "Popup '" + myTitle + "'", myGroup, myDataContext,
                          myOptions.showDisabledActions(), myOptions.getMaxRowCount());
    }
  }
}
