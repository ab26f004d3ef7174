// Stand-in for the host platform: the element a parser wraps what it could not make sense of in.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositePsiElement implements PsiErrorElement {
  private final String myErrorDescription;

  public PsiErrorElementImpl(String errorDescription) {
    super(TokenType.ERROR_ELEMENT);
    myErrorDescription = errorDescription;
  }

  @Override
  public String getErrorDescription() { return myErrorDescription; }

  @Override
  public String toString() { return "PsiErrorElement: " + myErrorDescription; }
}
