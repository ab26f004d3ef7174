// Stand-in for the host platform: an inner element of the syntax tree, made of its children.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;

public class CompositePsiElement extends PsiElementBase {
  public CompositePsiElement(IElementType type) { super(type); }
}
