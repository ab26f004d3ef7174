// Stand-in for the host platform: a popup menu listener with empty defaults.
package com.intellij.ui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public abstract class PopupMenuListenerAdapter implements PopupMenuListener {
  @Override
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

  @Override
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

  @Override
  public void popupMenuCanceled(PopupMenuEvent e) {}
}
