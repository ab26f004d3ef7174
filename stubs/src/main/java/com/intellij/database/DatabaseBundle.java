// Stand-in for the database plug-in's message bundle.
package com.intellij.database;

import com.intellij.DynamicBundle;

public final class DatabaseBundle extends DynamicBundle {
  private static final DatabaseBundle INSTANCE = new DatabaseBundle();

  private DatabaseBundle() { super("messages.DatabaseBundle"); }

  public static String message(String key, Object... params) { return INSTANCE.getMessage(key, params); }
}
