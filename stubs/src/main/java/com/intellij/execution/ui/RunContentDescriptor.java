// Stand-in for the host platform: what the Run or Debug tool window shows for a started run.
package com.intellij.execution.ui;

public class RunContentDescriptor {
  private final String myDisplayName;

  public RunContentDescriptor(String displayName) { myDisplayName = displayName; }

  public String getDisplayName() { return myDisplayName; }
}
