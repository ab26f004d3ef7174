// Stand-in for the host platform: URL helpers.
package com.intellij.util.io;

public final class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";
  public static final String HTTP_PROTOCOL = "http";

  /** Whether the text has a scheme ("http://", "file://" ...). */
  public static boolean containsScheme(String url) { return url.contains(SCHEME_SEPARATOR); }

  public static boolean isDataUri(String url) { return url.startsWith("data:"); }
}
