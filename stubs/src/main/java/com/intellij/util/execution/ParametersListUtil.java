// Stand-in for the host platform: splits a parameters string into parameters (spaces separate, quotes group).
package com.intellij.util.execution;

import java.util.ArrayList;
import java.util.List;

public final class ParametersListUtil {
  public static List<String> parse(String parameters) {
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false, any = false;
    for (char c : parameters.toCharArray()) {
      // Backslash escapes are not handled here, unlike the platform's parser.
      if (c == '"') { quoted = !quoted; any = true; }
      else if (Character.isWhitespace(c) && !quoted) {
        if (any) result.add(current.toString());
        current.setLength(0);
        any = false;
      }
      else { current.append(c); any = true; }
    }
    if (any) result.add(current.toString());
    return result;
  }
}
