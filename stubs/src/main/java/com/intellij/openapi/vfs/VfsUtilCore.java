// Stand-in for the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public final class VfsUtilCore {
  /** The path of [file] under [ancestor] with [separator]s; null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    if (file == null || ancestor == null) return null;
    java.nio.file.Path base = ancestor.toNioPath(), path = file.toNioPath();
    if (!path.startsWith(base)) return null;
    return base.relativize(path).toString().replace(java.io.File.separatorChar, separator);
  }

  /** The file at the relative path (with '/') under [base]; null when there is none. */
  public static VirtualFile findRelativeFile(String relativePath, VirtualFile base) {
    if (base == null) return null;
    java.nio.file.Path path = base.toNioPath().resolve(relativePath.startsWith("/") ? relativePath.substring(1) : relativePath).normalize();
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }
  public static File virtualToIoFile(VirtualFile file) { return file.toNioPath().toFile(); }

  public static String loadText(VirtualFile file) throws java.io.IOException { return file.contentsToString(); }
}
