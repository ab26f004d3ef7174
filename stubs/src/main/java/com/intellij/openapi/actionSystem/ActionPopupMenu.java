// Stand-in for the host platform: a context menu of actions; shown, it prints its items and performs the one the
// launcher's input picks (host.Menus).
package com.intellij.openapi.actionSystem;

import java.awt.Component;
import javax.swing.JPopupMenu;

public final class ActionPopupMenu {
  private final JPopupMenu myComponent;

  ActionPopupMenu(String place, ActionGroup group) {
    myComponent = new JPopupMenu() {
      @Override
      public void show(Component invoker, int x, int y) {
        host.Menus.INSTANCE.show("Context menu '" + place + "'", group, dataId -> null, false, -1);
      }
    };
  }

  public JPopupMenu getComponent() { return myComponent; }
}
