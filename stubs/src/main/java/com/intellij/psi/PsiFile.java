// Stand-in for the host platform: the syntax tree of a file, over its document.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;

public interface PsiFile extends PsiElement {
  Document getFileDocument();

  FileViewProvider getViewProvider();

  /** Drops what was computed from the file's text (the stand-in's trees keep nothing beyond the text). */
  default void clearCaches() {}
}
