// Stand-in for the host platform: listens to a process handler.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  default void startNotified() {}

  default void onTextAvailable(String text, Key<?> outputType) {}

  default void processTerminated(int exitCode) {}
}
