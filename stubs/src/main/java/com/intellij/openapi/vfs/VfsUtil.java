// Stand-in for the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

public final class VfsUtil {
  public static String pathToUrl(String path) { return "file://" + path.replace('\\', '/'); }

  /** The file's path relative to the ancestor, null when it is not under it. */
  public static String getRelativeLocation(VirtualFile file, VirtualFile ancestor) {
    String prefix = ancestor.getPath() + "/";
    return file.getPath().startsWith(prefix) ? file.getPath().substring(prefix.length()) : null;
  }
}
