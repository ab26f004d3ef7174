// Stand-in for the host platform: a data context that holds only the project.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;

public final class SimpleDataContext {
  /** A data context with one value. */
  public static <T> DataContext getSimpleContext(com.intellij.openapi.actionSystem.DataKey<? super T> key, T value) {
    return dataId -> key.getName().equals(dataId) ? value : null;
  }

  public static DataContext getProjectContext(Project project) {
    return dataId -> CommonDataKeys.PROJECT.getName().equals(dataId) ? project : null;
  }
}
