// Stand-in for the host platform: the platform's icons (empty icons with a name).
package com.intellij.icons;

import javax.swing.Icon;

public final class AllIcons {
  private static Icon icon(String name) {
    return new Icon() {
      @Override public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {}
      @Override public int getIconWidth() { return 16; }
      @Override public int getIconHeight() { return 16; }
      @Override public String toString() { return name; }
    };
  }

  public static final class Debugger {
    public static final Icon ThreadAtBreakpoint = icon("ThreadAtBreakpoint");
    public static final Icon ThreadSuspended = icon("ThreadSuspended");
    public static final Icon ThreadRunning = icon("ThreadRunning");
    public static final Icon Value = icon("Value");
  }

  public static final class Actions {
    public static final Icon RestartFrame = icon("RestartFrame");
  }
}
