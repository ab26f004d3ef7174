// Stand-in for the host platform: string helpers.
package com.intellij.openapi.util.text;

public final class StringUtilRt {
  public static String convertLineSeparators(String text) { return text.replace("\r\n", "\n").replace('\r', '\n'); }
}
