// Stand-in for the host platform: a toolbar of actions (only its target component is kept).
package com.intellij.openapi.actionSystem;

public class ActionToolbar {
  private javax.swing.JComponent myTargetComponent;

  public javax.swing.JComponent getTargetComponent() { return myTargetComponent; }

  public void setTargetComponent(javax.swing.JComponent component) { myTargetComponent = component; }
}
