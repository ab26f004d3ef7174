// Stand-in for the host platform: a comment in a syntax tree.
package com.intellij.psi;

public interface PsiComment extends PsiElement {
}
