// Stand-in for the host platform: a file's syntax tree that may be a copy of another file.
package com.intellij.psi.impl.source;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

public abstract class PsiFileImpl extends PsiFileBase {
  private PsiFile myOriginalFile;

  protected PsiFileImpl(FileViewProvider viewProvider, Language language) { super(viewProvider, language); }

  /** The file this one is a copy of, or this file. */
  public PsiFile getOriginalFile() { return myOriginalFile != null ? myOriginalFile : this; }

  public void setOriginalFile(PsiFile originalFile) { myOriginalFile = originalFile; }
}
