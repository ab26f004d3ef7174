// Stand-in for the host platform: how a run configuration is executed (run, debug, ...).
package com.intellij.execution;

public interface Executor {
  String getId();
}
