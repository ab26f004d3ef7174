// Stand-in for the host platform: puts a list or table in a panel with a toolbar; the toolbar's buttons are Swing buttons
// named by their action (Add).
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public final class ToolbarDecorator {
  private final JComponent myComponent;
  private Runnable myAddAction;

  private ToolbarDecorator(JComponent component) { myComponent = component; }

  public static ToolbarDecorator createDecorator(JComponent component) { return new ToolbarDecorator(component); }

  public interface AnActionButtonRunnable {
    void run(Object button);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = () -> action.run(null);
    return this;
  }

  /**
   * Does nothing: this stub never adds up or down buttons, unlike the platform's decorator.
   */
  public ToolbarDecorator disableUpAction() { return this; }

  public ToolbarDecorator disableDownAction() { return this; }

  public JPanel createPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    if (myAddAction != null) {
      JButton add = new JButton("Add");
      add.setName("Add");
      add.addActionListener(e -> myAddAction.run());
      panel.add(add, BorderLayout.NORTH);
    }
    panel.add(myComponent, BorderLayout.CENTER);
    return panel;
  }
}
