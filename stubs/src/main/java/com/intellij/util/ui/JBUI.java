// Stand-in for the host platform: the theme's colours.
package com.intellij.util.ui;

import java.awt.Color;

public final class JBUI {
  /**
   * Not scaled here, unlike the platform's JBUI.size.
   */
  public static java.awt.Dimension size(int width, int height) { return new java.awt.Dimension(width, height); }

  public static final class CurrentTheme {
    public static final class CustomFrameDecorations {
      public static Color separatorForeground() { return Color.GRAY; }
    }
  }
}
