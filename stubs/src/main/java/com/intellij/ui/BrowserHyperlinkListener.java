// Stand-in for the host platform: opens clicked links of a message in the browser (no browser here).
package com.intellij.ui;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class BrowserHyperlinkListener implements HyperlinkListener {
  public static final BrowserHyperlinkListener INSTANCE = new BrowserHyperlinkListener();

  @Override public void hyperlinkUpdate(HyperlinkEvent e) {}
}
