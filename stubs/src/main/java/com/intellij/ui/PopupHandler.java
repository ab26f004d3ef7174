// Stand-in for the host platform: a mouse listener that opens a context menu of actions on a right click.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DataContext;
import host.Menus;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Prints the context menu through host.Menus with a data context that answers null for every key,
 * while the platform menu takes its data from the clicked component.
 */
public abstract class PopupHandler extends MouseAdapter {
  public abstract void invokePopup(Component comp, int x, int y);

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static PopupHandler installPopupMenu(JComponent component, ActionGroup group, String place, PopupMenuListener menuListener) {
    PopupHandler handler = new PopupHandler() {
      @Override
      public void invokePopup(Component comp, int x, int y) {
        PopupMenuEvent event = new PopupMenuEvent(comp);
        menuListener.popupMenuWillBecomeVisible(event);
        DataContext dataContext = dataId -> null;
        if (Menus.INSTANCE.show("Context menu '" + place + "'", group, dataContext, false, -1) == null) {
          menuListener.popupMenuCanceled(event);
        }
        menuListener.popupMenuWillBecomeInvisible(event);
      }
    };
    component.addMouseListener(handler);
    return handler;
  }
}
