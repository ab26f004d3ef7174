// Stand-in for the host platform: the registry of actions by id, filled from plugin.xml.
package com.intellij.openapi.actionSystem;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ActionManager {
  private static final ActionManager ourInstance = new ActionManager();
  private final Map<String, AnAction> myActions = new LinkedHashMap<>();

  public static ActionManager getInstance() { return ourInstance; }

  public AnAction getAction(String id) { return myActions.get(id); }

  public void registerAction(String id, AnAction action) { myActions.put(id, action); }

  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) { return new ActionToolbar(place, group, horizontal); }
}
