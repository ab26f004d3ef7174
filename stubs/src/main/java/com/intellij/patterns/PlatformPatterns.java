// Stand-in for the host platform: where patterns start.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

import java.util.List;

public final class PlatformPatterns {
  public static PsiElementPattern.Capture<PsiElement> psiElement() { return new PsiElementPattern.Capture<>(PsiElement.class, List.of()); }
}
