// Stand-in for the host platform: the progress of a background task (not shown here).
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  default boolean isCanceled() { return false; }
}
