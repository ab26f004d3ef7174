// Stand-in for the host platform: a splitter with two components (a headless Swing panel).
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridLayout;

/**
 * Gives two fixed equal halves; the proportion key, under which the platform splitter saves its
 * divider, is ignored.
 */
public class JBSplitter extends JPanel {
  private JComponent myFirst;
  private JComponent mySecond;

  public JBSplitter() { super(new GridLayout(1, 2)); }

  public void setSplitterProportionKey(String key) {}

  public JComponent getFirstComponent() { return myFirst; }

  public void setFirstComponent(JComponent component) {
    if (myFirst != null) remove(myFirst);
    myFirst = component;
    add(component, 0);
  }

  public JComponent getSecondComponent() { return mySecond; }

  public void setSecondComponent(JComponent component) {
    if (mySecond != null) remove(mySecond);
    mySecond = component;
    add(component);
  }
}
