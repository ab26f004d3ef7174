// Stand-in for the RBS plug-in: the syntax tree of an RBS file.
package com.intellij.lang.ruby.rbs.lang.parser;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.ruby.rbs.common.RbsLanguage;

import java.util.List;

public final class RbsFile extends PsiFileImpl {
  public RbsFile(FileViewProvider viewProvider) { super(viewProvider, RbsLanguage.getInstance()); }

  @Override
  protected List<? extends PsiElement> parse(CharSequence text) { return new RbsParser(text).parseFile(); }
}
