// Stand-in for the host platform: the registry of actions by id, an application service holding the host's own
// actions (host.ClientActions) and those plugin.xml registers.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;

import java.util.LinkedHashMap;
import java.util.Map;

@Service
public final class ActionManager {
  private final Map<String, AnAction> myActions = new LinkedHashMap<>();

  public ActionManager() { host.ClientActions.INSTANCE.register(this); }

  public static ActionManager getInstance() { return ApplicationManager.getApplication().getService(ActionManager.class); }

  public AnAction getAction(String id) { return myActions.get(id); }

  /**
   * A duplicate id silently replaces the old action; the platform logs an error.
   */
  public void registerAction(String id, AnAction action) { myActions.put(id, action); }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) { return new ActionPopupMenu(place, group); }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) { return new ActionToolbar(place, group, horizontal); }
}
