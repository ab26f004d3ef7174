// Stand-in for the host platform: builds and shows a dialog; shown, it prints its title and is kept as the last shown
// one (its center panel a headless Swing tree), until it is disposed.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

public final class DialogBuilder implements com.intellij.openapi.Disposable {
  private static volatile DialogBuilder ourLastShown;
  private String myTitle;
  private JComponent myCenterPanel;

  public DialogBuilder(com.intellij.openapi.project.Project project) {}

  public static DialogBuilder getLastShown() { return ourLastShown; }

  public DialogBuilder title(String title) {
    myTitle = title;
    return this;
  }

  public DialogBuilder centerPanel(JComponent panel) {
    myCenterPanel = panel;
    return this;
  }

  public DialogBuilder dimensionKey(String key) { return this; }

  public String getTitle() { return myTitle; }

  public JComponent getCenterPanel() { return myCenterPanel; }

  public void showNotModal() {
    host.Host.INSTANCE.log("Dialog: " + myTitle);
    ourLastShown = this;
  }

  @Override
  public void dispose() {
    if (ourLastShown == this) ourLastShown = null;
    com.intellij.openapi.util.Disposer.dispose(this);
  }
}
