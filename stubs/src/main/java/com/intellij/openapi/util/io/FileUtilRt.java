// Stand-in for the host platform: path separators.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtilRt {
  public static String toSystemDependentName(String path) { return path.replace('/', File.separatorChar); }

  /** The path relative to the base (with the separator), or null when it is not under it. */
  public static String getRelativePath(String basePath, String filePath, char separator) {
    java.nio.file.Path base = java.nio.file.Path.of(basePath), file = java.nio.file.Path.of(filePath);
    return file.startsWith(base) ? base.relativize(file).toString().replace(File.separatorChar, separator) : null;
  }
}
