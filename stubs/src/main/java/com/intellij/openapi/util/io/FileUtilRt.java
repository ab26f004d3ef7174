// Stand-in for the host platform: path separators.
package com.intellij.openapi.util.io;

import java.io.File;

public final class FileUtilRt {
  public static String toSystemDependentName(String path) { return path.replace('/', File.separatorChar); }
}
