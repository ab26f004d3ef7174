// Stand-in for the host platform: what starts a run configuration's state for an executor.
package com.intellij.execution.runners;

public interface ProgramRunner<S> {
  String getRunnerId();
}
