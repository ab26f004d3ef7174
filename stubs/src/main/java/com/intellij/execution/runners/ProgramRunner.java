// Stand-in for the host platform: starts run profiles for an executor.
package com.intellij.execution.runners;

public interface ProgramRunner<Settings> {
  String getRunnerId();
}
