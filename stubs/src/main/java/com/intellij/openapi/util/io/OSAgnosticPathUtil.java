// Stand-in for the host platform: expands a leading "~" to the user's home folder.
package com.intellij.openapi.util.io;

public final class OSAgnosticPathUtil {
  public static String expandUserHome(String path) {
    return path.equals("~") || path.startsWith("~/") ? System.getProperty("user.home") + path.substring(1) : path;
  }
}
