// Stand-in for the host platform: the local file system; it hands out one VirtualFile a path.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class LocalFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();
  private final Map<Path, VirtualFile> myFiles = new HashMap<>();

  public static LocalFileSystem getInstance() { return ourInstance; }

  public synchronized VirtualFile findFileByNioFile(Path path) {
    Path normalized = path.toAbsolutePath().normalize();
    return Files.exists(normalized) ? myFiles.computeIfAbsent(normalized, VirtualFile::new) : null;
  }

  public VirtualFile findFileByPath(String path) {
    try { return findFileByNioFile(Path.of(path)); }
    catch (java.nio.file.InvalidPathException e) { return null; }
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) { return findFileByNioFile(path); }

  public VirtualFile refreshAndFindFileByPath(String path) { return findFileByPath(path); }

  synchronized void deleted(Path path) { myFiles.remove(path); }

  synchronized void moved(VirtualFile file, Path oldPath, Path newPath) {
    myFiles.remove(oldPath);
    myFiles.put(newPath, file);
  }
}
