// Stand-in for the host platform: a task with a title, run in the background.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {}

  public void onCancel() {}

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title) {}

    protected Backgroundable(Project project, String title, boolean canBeCancelled) {}
  }
}
