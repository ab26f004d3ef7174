// Stand-in for the JavaScript plug-in: an element of a JavaScript syntax tree.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSElement extends PsiElement {
}
