// Stand-in for the host platform: the platform's icons.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class AllIcons {
  public static final class RunConfigurations {
    public static final class TestState {
      public static final Icon Run_run = IconLoader.getIcon("/runConfigurations/testState/run_run.svg", AllIcons.class);
    }
  }
}
