// Stand-in for the host platform: a popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;

import java.awt.Component;

public interface JBPopup {
  void showInBestPositionFor(DataContext dataContext);

  void showUnderneathOf(Component component);

  /**
   * Unlike the platform, the point given is ignored.
   */
  default void show(com.intellij.ui.awt.RelativePoint point) { showInBestPositionFor(null); }

  default void showInFocusCenter() { showInBestPositionFor(null); }
}
