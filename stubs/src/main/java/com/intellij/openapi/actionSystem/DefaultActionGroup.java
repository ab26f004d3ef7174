// Stand-in for the host platform: a group whose children are added to it.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() {}

  public DefaultActionGroup(AnAction... actions) { myChildren.addAll(List.of(actions)); }

  public DefaultActionGroup(List<? extends AnAction> actions) { myChildren.addAll(actions); }

  public static DefaultActionGroup createPopupGroup(Supplier<String> name) {
    DefaultActionGroup group = new DefaultActionGroup();
    group.getTemplatePresentation().setText(name);
    group.setPopup(true);
    return group;
  }

  public void add(AnAction action) { myChildren.add(action); }

  public void addSeparator() { myChildren.add(Separator.getInstance()); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(new AnAction[0]); }
}
