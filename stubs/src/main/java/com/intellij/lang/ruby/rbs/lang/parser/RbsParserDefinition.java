// Stand-in for the RBS plug-in: its parser, registered in host-plugins.xml.
package com.intellij.lang.ruby.rbs.lang.parser;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

public final class RbsParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) { return new RbsFile(viewProvider); }
}
