// Stand-in for the host platform: the location of a syntax tree element.
package com.intellij.execution;

import com.intellij.psi.PsiElement;

public final class PsiLocation<E extends PsiElement> extends Location<E> {
  private final E myElement;

  private PsiLocation(E element) { myElement = element; }

  public static <E extends PsiElement> PsiLocation<E> fromPsiElement(E element) { return element == null ? null : new PsiLocation<>(element); }

  @Override
  public E getPsiElement() { return myElement; }
}
