// Stand-in for the host platform: finds the files of a type in a scope, by the names the file types claim.
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileTypeIndex {
  public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
    // Walks the disk on each call; the platform reads a prebuilt index.
    try (Stream<Path> paths = Files.walk(scope.getRoot())) {
      return paths.filter(Files::isRegularFile).sorted()
        .filter(path -> FileTypeManager.getInstance().getFileTypeByFileName(path.getFileName().toString()) == fileType)
        .map(LocalFileSystem.getInstance()::findFileByNioFile).collect(Collectors.toList());
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
