// Stand-in for the host platform: the execution bundle's texts (the key in plain words).
package com.intellij.execution;

public final class ExecutionBundle {
  /**
   * The params are ignored here; the platform formats them into the bundle's text.
   */
  public static String message(String key, Object... params) { return key.replace('.', ' '); }
}
