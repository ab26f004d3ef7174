// Stand-in for the host platform: the IDE's fonts.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  private JBFont(Font font) { super(font); }

  /**
   * Always a fixed 13-point Dialog font here; the platform's follows the theme's label font.
   */
  public static JBFont label() { return new JBFont(new Font(Font.DIALOG, Font.PLAIN, 13)); }
}
