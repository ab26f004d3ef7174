// Stand-in for the host platform: a way to start a run configuration (Run, Debug...).
package com.intellij.execution;

public interface Executor {
  String getId();
}
