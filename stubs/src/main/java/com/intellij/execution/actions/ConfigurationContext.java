// Stand-in for the host platform: where the user asks to run from (the element at the caret).
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(PsiElement location) { myLocation = location; }

  public PsiElement getPsiLocation() { return myLocation; }

  public Project getProject() { return myLocation.getProject(); }
}
