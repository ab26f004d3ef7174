// Stand-in for the host platform: the syntax tree of a file no language claims, one leaf of text.
package com.intellij.psi;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;

import java.util.List;

public final class PsiPlainTextFile extends PsiFileBase {
  private static final Language TEXT = new Language("TEXT") {};
  private static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", TEXT);

  public PsiPlainTextFile(FileViewProvider viewProvider) { super(viewProvider, TEXT); }

  @Override
  protected List<? extends PsiElement> parse(CharSequence text) {
    return text.length() == 0 ? List.of() : List.of(new LeafElement(PLAIN_TEXT, text));
  }
}
