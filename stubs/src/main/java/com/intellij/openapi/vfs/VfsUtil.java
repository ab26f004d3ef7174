// Stand-in for the host platform: virtual file helpers.
package com.intellij.openapi.vfs;

public final class VfsUtil {
  public static String pathToUrl(String path) { return "file://" + path.replace('\\', '/'); }
}
