// Stand-in for the host platform: makes a syntax tree from a text, with the language's registered parser.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public class PsiFileFactory {
  private final Project myProject;

  public PsiFileFactory(Project project) { myProject = project; }

  public static PsiFileFactory getInstance(Project project) { return project.getService(com.intellij.psi.impl.PsiFileFactoryImpl.class); }

  public PsiFile createFileFromText(Language language, CharSequence text) {
    return ParserDefinition.forLanguage(language).createFile(new FileViewProvider(myProject, text));
  }
}
