// Stand-in for the host platform: where the user asks to run from (the element at the caret).
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public final class ConfigurationContext {
  private final PsiElement myLocation;

  public ConfigurationContext(PsiElement location) { myLocation = location; }

  public PsiElement getPsiLocation() { return myLocation; }

  /** The context of the location in the data context. */
  public static ConfigurationContext getFromContext(com.intellij.openapi.actionSystem.DataContext dataContext, String place) {
    com.intellij.execution.Location<?> location = dataContext.getData(com.intellij.execution.Location.DATA_KEY);
    return new ConfigurationContext(location == null ? null : location.getPsiElement());
  }

  /**
   * Throws without an element, unlike the platform.
   */
  public Project getProject() { return myLocation.getProject(); }
}
