// Stand-in for the host platform: file path helpers.
package com.intellij.openapi.util.io;

public final class FileUtil {
  /** A new empty file in the temporary folder, deleted when the JVM exits. */
  public static java.io.File createTempFile(String prefix, String suffix) throws java.io.IOException {
    java.io.File file = java.io.File.createTempFile(prefix, suffix);
    file.deleteOnExit();
    return file;
  }

  /** Copies the file's bytes to [to], making its folder if missing. */
  public static void copy(java.io.File from, java.io.File to) throws java.io.IOException {
    java.nio.file.Files.createDirectories(to.toPath().toAbsolutePath().getParent());
    java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
  }

  /** The path with the user's home folder shown as "~". */
  public static String getLocationRelativeToUserHome(String path) {
    String home = System.getProperty("user.home");
    return home != null && path.startsWith(home + "/") ? "~" + path.substring(home.length()) : path;
  }
}
