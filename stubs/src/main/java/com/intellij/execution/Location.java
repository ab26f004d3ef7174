// Stand-in for the host platform: a place in the code a run configuration is made from.
package com.intellij.execution;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.psi.PsiElement;

public abstract class Location<E extends PsiElement> {
  public static final DataKey<Location<?>> DATA_KEY = DataKey.create("Location");

  public abstract E getPsiElement();
}
