// Stand-in for the host platform: runs tasks on a pooled thread; onSuccess follows a run that did not throw.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

public final class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() { return INSTANCE; }

  public void run(Task task) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      try {
        task.run(new ProgressIndicator() {});
      }
      catch (RuntimeException e) {
        // Swallowed; the platform calls onThrowable instead.
        return;
      }
      task.onSuccess();
    });
  }
}
