// Stand-in for the host platform: component helpers.
package com.intellij.openapi.ui;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import java.util.function.ToIntFunction;

public final class UiUtils {
  public static <T> void putUserData(JComponent component, Key<T> key, T value) { component.putClientProperty(key, value); }

  /** Cuts the text from the end (keeping at least minChars) until it fits maxWidth with an ellipsis appended. */
  public static String shortenTextWithEllipsis(String text, int minChars, int suffixLength, float suffixPart, int maxWidth,
                                               ToIntFunction<String> widthComputer, boolean useEllipsis) {
    if (widthComputer.applyAsInt(text) <= maxWidth) return text;
    String ellipsis = useEllipsis ? "\u2026" : "";
    for (int end = text.length() - 1; end > minChars; end--) {
      String candidate = text.substring(0, end) + ellipsis;
      if (widthComputer.applyAsInt(candidate) <= maxWidth) return candidate;
    }
    return text.substring(0, Math.min(minChars, text.length())) + ellipsis;
  }
}
