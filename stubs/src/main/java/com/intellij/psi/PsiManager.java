// Stand-in for the host platform: the syntax trees of a project's files, made by the parser of the file type's language.
package com.intellij.psi;

import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.HashMap;
import java.util.Map;

@com.intellij.openapi.components.Service(com.intellij.openapi.components.Service.Level.PROJECT)
public final class PsiManager {
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new HashMap<>();

  public PsiManager(Project project) { myProject = project; }

  public static PsiManager getInstance(Project project) { return project.getService(PsiManager.class); }

  public synchronized PsiFile findFile(VirtualFile file) {
    // This stub has no folder check, while the platform's findFile returns null for a directory.
    return myFiles.computeIfAbsent(file, f -> {
      FileType type = FileTypeManager.getInstance().getFileTypeByFileName(f.getName());
      FileViewProvider viewProvider = new FileViewProvider(myProject, f);
      ParserDefinition parser = type instanceof LanguageFileType ? ParserDefinition.forLanguage(((LanguageFileType)type).getLanguage()) : null;
      return parser != null ? parser.createFile(viewProvider) : new PsiPlainTextFile(viewProvider);
    });
  }
}
