// Stand-in for the host platform: the ids of the tool windows (the Run and Debug executors share them).
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
  String DEBUG = "Debug";
}
