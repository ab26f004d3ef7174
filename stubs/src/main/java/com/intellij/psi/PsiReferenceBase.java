// Stand-in for the host platform: a reference held by the element it starts from.
package com.intellij.psi;

public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
  protected final T myElement;

  protected PsiReferenceBase(T element) { myElement = element; }

  @Override
  public T getElement() { return myElement; }
}
