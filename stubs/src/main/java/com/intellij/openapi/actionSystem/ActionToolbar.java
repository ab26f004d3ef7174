// Stand-in for the host platform: a toolbar of actions, as a component.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ActionToolbar {
  private final JPanel myComponent = new JPanel();
  private JComponent myTarget;

  ActionToolbar(String place, ActionGroup group, boolean horizontal) {
    myComponent.setName("toolbar " + place);
    myComponent.setBorder(new javax.swing.border.EmptyBorder(2, 2, 2, 2));
    myComponent.putClientProperty(ActionToolbar.class, this);
  }

  public JComponent getComponent() { return myComponent; }

  public void setTargetComponent(JComponent component) { myTarget = component; }
}
