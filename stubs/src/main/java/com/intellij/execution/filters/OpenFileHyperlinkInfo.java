// Stand-in for the host platform: a console link that opens a place in a file.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.pom.Navigatable;

public final class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Navigatable myNavigatable;

  public OpenFileHyperlinkInfo(Navigatable navigatable) { myNavigatable = navigatable; }

  @Override public void navigate(Project project) { myNavigatable.navigate(true); }
}
