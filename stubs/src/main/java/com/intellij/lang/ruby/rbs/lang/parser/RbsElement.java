// Stand-in for the RBS plug-in: a node of an RBS syntax tree (declaration, member, type, parameters), known by its type.
package com.intellij.lang.ruby.rbs.lang.parser;

import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.tree.IElementType;

public final class RbsElement extends CompositePsiElement {
  public RbsElement(IElementType type) { super(type); }
}
