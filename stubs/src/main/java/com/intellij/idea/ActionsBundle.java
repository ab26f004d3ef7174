// Stand-in for the host platform: the actions bundle's texts (the key in plain words).
package com.intellij.idea;

public final class ActionsBundle {
  /**
   * The key with dots as spaces, parameters ignored; the platform returns the bundle's text for
   * the key.
   */
  public static String message(String key, Object... params) { return key.replace('.', ' '); }
}
