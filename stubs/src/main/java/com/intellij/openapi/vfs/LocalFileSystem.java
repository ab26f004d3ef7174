// Stand-in for the host platform: the local file system.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return ourInstance; }

  public VirtualFile findFileByNioFile(Path path) { return Files.exists(path) ? new VirtualFile(path) : null; }

  public VirtualFile refreshAndFindFileByNioFile(Path path) { return findFileByNioFile(path); }
}
