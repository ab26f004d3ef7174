// Stand-in for the host platform: a node of a file's syntax tree, with its element type.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  IElementType getElementType();
}
