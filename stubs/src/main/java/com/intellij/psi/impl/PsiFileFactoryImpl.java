// Stand-in for the host platform: the syntax-tree factory's implementation, which also makes a named copy of a file's text.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class PsiFileFactoryImpl extends PsiFileFactory {
  private final Project myProject;

  public PsiFileFactoryImpl(Project project) {
    super(project);
    myProject = project;
  }

  /** A file of the language over the text, named as given and standing for the original file; the flags are the host's. */
  public PsiFile createFileFromText(String name, Language language, CharSequence text, boolean eventSystemEnabled, boolean markAsCopy,
                                    boolean noSizeLimit, VirtualFile original) {
    // The three flags are ignored here; the platform honours them.
    return ParserDefinition.forLanguage(language).createFile(new FileViewProvider(myProject, name, text, original));
  }
}
