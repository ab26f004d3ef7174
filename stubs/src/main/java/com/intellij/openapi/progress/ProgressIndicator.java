// Stand-in for the host platform: the progress of a task (nothing shows it).
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  default boolean isCanceled() { return false; }
}
