// Stand-in for the host platform: the syntax tree of a file, over its document.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;

public interface PsiFile extends PsiElement {
  Document getFileDocument();

  String getName();
}
