// Stand-in for the host platform: file path helpers.
package com.intellij.openapi.util.io;

public final class FileUtil {
  /** The path with the user's home folder shown as "~". */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    return home != null && path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
  }
}
