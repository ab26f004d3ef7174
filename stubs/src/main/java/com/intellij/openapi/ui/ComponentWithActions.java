// Stand-in for the host platform: a component with its toolbar actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import javax.swing.JComponent;

public interface ComponentWithActions {
  JComponent getComponent();

  class Impl implements ComponentWithActions {
    private final JComponent myComponent;

    /**
     * Only the component is kept; the toolbar arguments are ignored.
     */
    public Impl(ActionGroup toolbar, String toolbarPlace, JComponent searchComponent, JComponent toolbarContext, JComponent component) {
      myComponent = component;
    }

    @Override public JComponent getComponent() { return myComponent; }
  }
}
