// Stand-in for the host platform: a set of files to search: here the files under a project's folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

import java.nio.file.Path;

public final class GlobalSearchScope {
  private final Path myRoot;

  private GlobalSearchScope(Path root) { myRoot = root; }

  /**
   * This scope takes every file under the base path. The platform's project scope follows content
   * roots and leaves out excluded folders.
   */
  public static GlobalSearchScope projectScope(Project project) { return new GlobalSearchScope(Path.of(project.getBasePath())); }

  public Path getRoot() { return myRoot; }
}
