// Stand-in for the host platform: a language's parser, registered in plugin.xml as lang.parserDefinition.
package com.intellij.lang;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import host.PluginXml;

public interface ParserDefinition {
  PsiFile createFile(FileViewProvider viewProvider);

  static ParserDefinition forLanguage(Language language) {
    for (PluginXml.Extension extension : PluginXml.INSTANCE.extensionPoint("com.intellij.lang.parserDefinition")) {
      if (language.getID().equals(extension.getAttributes().get("language"))) return (ParserDefinition)extension.getInstance();
    }
    return null;
  }
}
