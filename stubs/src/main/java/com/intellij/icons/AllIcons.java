// Stand-in for the host platform: the platform's icons.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class AllIcons {
  /** An empty icon with a name. */
  private static Icon icon(String name) {
    // Each icon from this helper paints nothing and names itself in toString, while the platform's
    // AllIcons constants are loaded images; here, only Run_run goes through IconLoader.
    return new Icon() {
      @Override public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {}
      @Override public int getIconWidth() { return 16; }
      @Override public int getIconHeight() { return 16; }
      @Override public String toString() { return name; }
    };
  }

  public static final class RunConfigurations {
    public static final Icon Scroll_down = icon("Scroll_down");
    public static final class TestState {
      public static final Icon Run_run = IconLoader.getIcon("/runConfigurations/testState/run_run.svg", AllIcons.class);
    }
  }

  public static final class Nodes {
    public static final Icon PpLibFolder = icon("PpLibFolder");
    public static final Icon Folder = icon("Folder");
    public static final Icon Library = icon("Library");
  }

  public static final class General {
    public static final Icon Filter = icon("Filter");
    public static final Icon Web = icon("Web");
    public static final Icon Information = icon("Information");
    public static final Icon Warning = icon("Warning");
    public static final Icon Error = icon("Error");
    public static final Icon ArrowDown = icon("ArrowDown");
    public static final Icon ArrowRight = icon("ArrowRight");
  }

  public static final class Toolwindows {
    public static final Icon ToolWindowDebugger = icon("ToolWindowDebugger");
  }

  public static final class Debugger {
    public static final Icon PromptInput = icon("PromptInput");
    public static final Icon PromptInputHistory = icon("PromptInputHistory");
    public static final Icon EvaluationResult = icon("EvaluationResult");
    public static final Icon ThreadAtBreakpoint = icon("ThreadAtBreakpoint");
    public static final Icon ThreadSuspended = icon("ThreadSuspended");
    public static final Icon ThreadRunning = icon("ThreadRunning");
    public static final Icon Value = icon("Value");
  }

  public static final class FileTypes {
    public static final Icon Json = icon("Json");
  }

  public static final class Xml {
    public static final class Browsers {
      public static final Icon Nwjs = icon("Nwjs");
    }
  }

  public static final class Actions {
    public static final Icon RestartFrame = icon("RestartFrame");
    public static final Icon GC = icon("GC");
    public static final Icon Refresh = icon("Refresh");
  }
}
