// Stand-in for the host platform: a panel that shows a loading indicator until loading stops.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;
import java.awt.LayoutManager;
import javax.swing.JPanel;

public class JBLoadingPanel extends JPanel {
  private volatile boolean myLoading;

  public JBLoadingPanel(LayoutManager manager, Disposable parent, int startDelayMs) { super(manager); }

  /**
   * Only sets a flag here; the platform shows a loading indicator.
   */
  public void startLoading() { myLoading = true; }

  public void stopLoading() { myLoading = false; }

  public boolean isLoading() { return myLoading; }
}
