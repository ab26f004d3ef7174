// Stand-in for the host platform: finds the files and folders of a name in a scope.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FilenameIndex {
  public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
    // Walks the scope's folder on disk on each call, where the platform reads its file-name index.
    try (Stream<Path> paths = Files.walk(scope.getRoot())) {
      return paths.filter(path -> path.getFileName() != null && path.getFileName().toString().equals(name)).sorted()
        .map(LocalFileSystem.getInstance()::findFileByNioFile).collect(Collectors.toList());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static boolean processFilesByName(String name, boolean includeDirectories, GlobalSearchScope scope,
                                           Processor<? super VirtualFile> processor) {
    for (VirtualFile file : getVirtualFilesByName(name, scope)) {
      if (!includeDirectories && file.isDirectory()) continue;
      if (!processor.process(file)) return false;
    }
    return true;
  }
}
