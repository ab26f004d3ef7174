// Stand-in for the host platform: tells which files are generated (registered as generatedSourcesFilter).
package com.intellij.openapi.roots;

public abstract class GeneratedSourcesFilter {
  public abstract boolean isGeneratedSource(com.intellij.openapi.vfs.VirtualFile file, com.intellij.openapi.project.Project project);

  public static boolean isGeneratedSourceByAnyFilter(com.intellij.openapi.vfs.VirtualFile file, com.intellij.openapi.project.Project project) {
    return host.PluginXml.INSTANCE.<GeneratedSourcesFilter>extensions("com.intellij.generatedSourcesFilter").stream()
      .anyMatch(f -> f.isGeneratedSource(file, project));
  }
}
