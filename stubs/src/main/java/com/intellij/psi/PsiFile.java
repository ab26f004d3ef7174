// Stand-in for the host platform: the syntax tree of a file, over its document.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  /** Null for a file made from text. */
  VirtualFile getVirtualFile();

  Document getFileDocument();

  String getName();
}
