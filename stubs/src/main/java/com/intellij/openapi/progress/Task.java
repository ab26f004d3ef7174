// Stand-in for the host platform: a task run with progress (a background one on a pooled thread).
package com.intellij.openapi.progress;

public abstract class Task {
  private final String myTitle;

  protected Task(String title) { myTitle = title; }

  public String getTitle() { return myTitle; }

  public abstract void run(ProgressIndicator indicator);

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(com.intellij.openapi.project.Project project, String title, boolean canBeCancelled) { super(title); }
  }
}
