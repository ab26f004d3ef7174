// Stand-in for the host platform: a group whose children are added to it.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() {}

  public DefaultActionGroup(AnAction... actions) { myChildren.addAll(List.of(actions)); }

  public DefaultActionGroup(List<? extends AnAction> actions) { myChildren.addAll(actions); }

  public void add(AnAction action) { myChildren.add(action); }

  public void addSeparator() { myChildren.add(Separator.getInstance()); }

  @Override
  public AnAction[] getChildren(AnActionEvent e) { return myChildren.toArray(new AnAction[0]); }
}
