// Stand-in for the host platform: an action that may run while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {}

  protected DumbAwareAction(String text) { super(text); }

  protected DumbAwareAction(String text, String description, javax.swing.Icon icon) { super(text, description, icon); }
}
