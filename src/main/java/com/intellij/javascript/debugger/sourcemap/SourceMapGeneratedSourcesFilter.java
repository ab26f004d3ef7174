/*
 * Reports a file as generated when it is a valid, non-directory file in a non-default project, its
 * name ends in ".map" in any letter case, and its file type is the source-map type. Because &&
 * short-circuits, getFileType is consulted only after the cheaper checks pass.
 */
package com.intellij.javascript.debugger.sourcemap;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.GeneratedSourcesFilter;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class SourceMapGeneratedSourcesFilter extends GeneratedSourcesFilter {
  @Override
  public boolean isGeneratedSource(@NotNull VirtualFile file, @NotNull Project project) {
    return !file.isDirectory() && !project.isDefault() && file.isValid() && StringUtil.endsWithIgnoreCase(file.getName(), SourceMapFileType.DOT_DEFAULT_EXTENSION) && file.getFileType() == SourceMapFileType.INSTANCE;
  }
}
