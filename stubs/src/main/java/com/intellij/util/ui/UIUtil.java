// Stand-in for the host platform: UI helpers (fonts, colours).
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;

public final class UIUtil {
  public static Font getListFont() { return new Font(Font.DIALOG, Font.PLAIN, 13); }

  /** The colour blended over the background with the given opacity. */
  public static Color makeTransparent(Color color, Color background, double transparency) {
    return new Color(blend(color.getRed(), background.getRed(), transparency), blend(color.getGreen(), background.getGreen(), transparency),
                     blend(color.getBlue(), background.getBlue(), transparency));
  }

  private static int blend(int c, int b, double t) { return (int)Math.round(c * t + b * (1 - t)); }
}
