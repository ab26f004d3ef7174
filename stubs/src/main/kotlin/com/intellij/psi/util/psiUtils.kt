// Stand-in for the host platform: the syntax tree's extension properties.
package com.intellij.psi.util

import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiElementBase
import com.intellij.psi.tree.IElementType

/**
 * This stub gives null for any element that is not a PsiElementBase, while the platform reads the
 * type of any element's node.
 */
val PsiElement.elementType: IElementType?
  get() = (this as? PsiElementBase)?.elementType

val PsiElement.endOffset: Int
  get() = textRange.endOffset
