// Stand-in for the host platform: a panel split in two sides, with a one-pixel divider.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;

/**
 * Lays out a grid of two equal cells with no divider to drag, unlike the platform's splitter.
 */
public class OnePixelSplitter extends JPanel {
  private JComponent myFirst;
  private JComponent mySecond;

  public OnePixelSplitter(boolean vertical) { super(new GridLayout(vertical ? 2 : 1, vertical ? 1 : 2)); }

  public JComponent getFirstComponent() { return myFirst; }

  public void setFirstComponent(JComponent component) { myFirst = replace(myFirst, component, 0); }

  public JComponent getSecondComponent() { return mySecond; }

  public void setSecondComponent(JComponent component) { mySecond = replace(mySecond, component, myFirst == null ? 0 : 1); }

  private JComponent replace(JComponent old, JComponent component, int index) {
    if (old != null) remove(old);
    if (component != null) add(component, Math.min(index, getComponentCount()));
    return component;
  }
}
