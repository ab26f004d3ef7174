// Stand-in for the host platform: runs tasks with progress; a background task runs on the pool (host.Background).
package com.intellij.openapi.progress;

public final class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();

  public static ProgressManager getInstance() { return ourInstance; }

  public void run(Task task) {
    host.Host.INSTANCE.log("Task: " + task.getTitle());
    com.intellij.openapi.application.ApplicationManager.getApplication().executeOnPooledThread(() -> task.run(new ProgressIndicator() {}));
  }
}
