// Stand-in for the host platform: an element whose text another language's code is injected into.
package com.intellij.psi;

public interface PsiLanguageInjectionHost extends PsiElement {
  boolean isValidHost();
}
