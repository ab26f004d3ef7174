// Stand-in for the host platform: white space in a syntax tree.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
