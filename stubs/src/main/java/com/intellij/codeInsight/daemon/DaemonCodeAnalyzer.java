// Stand-in for the host platform: the editor's highlighting pass; a restart is printed and kept (host.Host).
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import host.Host;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class DaemonCodeAnalyzer {
  public static DaemonCodeAnalyzer getInstance(Project project) { return project.getService(DaemonCodeAnalyzer.class); }

  public void restart(PsiFile file, Object reason) {
    Host.INSTANCE.log("Highlighting restarted in " + file.getViewProvider().getVirtualFile().getName() + " (" + reason + ")");
  }
}
