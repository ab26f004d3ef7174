// Stand-in for the YAML plug-in: the syntax tree of a YAML file, one YAMLDocument a document.
package org.jetbrains.yaml.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiFileImpl;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.parser.YAMLParser;

import java.util.List;

public final class YAMLFile extends PsiFileImpl {
  public YAMLFile(FileViewProvider viewProvider) { super(viewProvider, YAMLLanguage.INSTANCE); }

  @Override
  protected List<? extends PsiElement> parse(CharSequence text) { return YAMLParser.parse(text.toString()); }
}
