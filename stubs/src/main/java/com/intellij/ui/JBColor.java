// Stand-in for the host platform: colours of the light theme.
package com.intellij.ui;

import java.awt.Color;

public final class JBColor {
  public static final Color LIGHT_GRAY = Color.LIGHT_GRAY;
  public static final Color WHITE = Color.WHITE;
  public static final Color BLACK = Color.BLACK;
  public static final Color RED = Color.RED;
  public static final Color YELLOW = Color.YELLOW;
  public static final Color GREEN = Color.GREEN;
  public static final Color CYAN = Color.CYAN;
  public static final Color BLUE = Color.BLUE;
  public static final Color MAGENTA = Color.MAGENTA;
}
