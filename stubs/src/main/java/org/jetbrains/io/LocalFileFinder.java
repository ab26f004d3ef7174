// Stand-in for the host platform: finds a local file by its path.
package org.jetbrains.io;

public final class LocalFileFinder {
  public static com.intellij.openapi.vfs.VirtualFile findFile(String path) {
    return com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByPath(path);
  }
}
