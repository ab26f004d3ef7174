// Stand-in for the host platform: the user's UI scale (1 here).
package com.intellij.ui.scale;

public final class JBUIScale {
  public static int scale(int size) { return size; }
}
