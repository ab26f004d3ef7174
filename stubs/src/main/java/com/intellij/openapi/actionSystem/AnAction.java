// Stand-in for the host platform: an action the user invokes.
package com.intellij.openapi.actionSystem;

/**
 * Keeps one template presentation, which constructor arguments fill; update does nothing unless
 * overridden.
 */
public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();

  public AnAction() {}

  public AnAction(String text) { myTemplatePresentation.setText(text); }

  public AnAction(String text, String description, javax.swing.Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() { return myTemplatePresentation; }

  public void update(AnActionEvent e) {}

  /** Shortcuts are not kept here. */
  public void registerCustomShortcutSet(javax.swing.JComponent component, com.intellij.openapi.Disposable parentDisposable) {}

  public abstract void actionPerformed(AnActionEvent e);

  public ActionUpdateThread getActionUpdateThread() { return ActionUpdateThread.BGT; }
}
