// Stand-in for the host platform: the diff viewer; it prints both sides.
package com.intellij.diff;

import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.project.Project;
import host.Host;

public final class DiffManager {
  private static final DiffManager ourInstance = new DiffManager();

  public static DiffManager getInstance() { return ourInstance; }

  public void showDiff(Project project, SimpleDiffRequest request) {
    Host.INSTANCE.log("Diff '" + request.getTitle() + "'\n--- " + request.getTitle1() + "\n" + request.getContent1().getText() +
                      "\n+++ " + request.getTitle2() + "\n" + request.getContent2().getText());
  }
}
