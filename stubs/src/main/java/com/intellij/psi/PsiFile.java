// Stand-in for the host platform: the syntax tree of a file, over its document.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  Document getFileDocument();

  /** The file the tree is of; null for a tree of a text of its own. */
  VirtualFile getVirtualFile();

  String getName();

  /** Drops what was computed from the file's text (the stand-in's trees keep nothing beyond the text). */
  default void clearCaches() {}
}
