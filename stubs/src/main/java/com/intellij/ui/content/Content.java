// Stand-in for the host platform: a content (tab) of a tool window or run tab.
package com.intellij.ui.content;

import com.intellij.openapi.util.UserDataHolderBase;
import javax.swing.Icon;
import javax.swing.JComponent;

public class Content extends UserDataHolderBase implements com.intellij.openapi.Disposable {
  private final String myDisplayName;
  private final JComponent myComponent;
  private final Icon myIcon;
  private boolean myCloseable = true;

  public Content(String displayName, JComponent component, Icon icon) {
    myDisplayName = displayName;
    myComponent = component;
    myIcon = icon;
  }

  public String getDisplayName() { return myDisplayName; }

  public JComponent getComponent() { return myComponent; }

  public Icon getIcon() { return myIcon; }

  public boolean isCloseable() { return myCloseable; }

  public void setCloseable(boolean closeable) { myCloseable = closeable; }

  /** Draws attention to the tab (nothing to draw here). */
  public void fireAlert() {}

  @Override
  public void dispose() { com.intellij.openapi.util.Disposer.dispose(this); }
}
