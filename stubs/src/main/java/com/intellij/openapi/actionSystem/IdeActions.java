// Stand-in for the host platform: ids of the host's actions.
package com.intellij.openapi.actionSystem;

public final class IdeActions {
  public static final String ACTION_FIND = "Find";
  public static final String ACTION_SHOW_USAGES = "ShowUsages";
}
