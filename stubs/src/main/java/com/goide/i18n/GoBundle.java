// Stand-in for the Go plug-in's message bundle.
package com.goide.i18n;

import com.intellij.DynamicBundle;

public final class GoBundle extends DynamicBundle {
  private static final GoBundle INSTANCE = new GoBundle();

  private GoBundle() { super("messages.GoBundle"); }

  public static String message(String key, Object... params) { return INSTANCE.getMessage(key, params); }
}
