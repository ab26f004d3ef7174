// Stand-in for the JSON plug-in: its parser, registered in host-plugins.xml.
package com.intellij.json;

import com.intellij.json.psi.JsonFile;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

public final class JsonParserDefinition implements ParserDefinition {
  @Override
  public PsiFile createFile(FileViewProvider viewProvider) { return new JsonFile(viewProvider); }
}
