// Stand-in for the YAML plug-in: its parser, registered in host-plugins.xml.
package org.jetbrains.yaml.parser;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import org.jetbrains.yaml.psi.YAMLFile;

public final class YAMLParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) { return new YAMLFile(viewProvider); }
}
