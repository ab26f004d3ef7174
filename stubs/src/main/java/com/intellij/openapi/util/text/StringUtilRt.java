// Stand-in for the host platform: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtilRt {
  public static boolean endsWithIgnoreCase(CharSequence text, String suffix) {
    return text.length() >= suffix.length() && text.toString().regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static String convertLineSeparators(String text) { return text.replace("\r\n", "\n").replace('\r', '\n'); }
}
