// Stand-in for the host platform: an empty border scaled for the screen.
package com.intellij.util.ui;

import javax.swing.border.EmptyBorder;

public class JBEmptyBorder extends EmptyBorder {
  /**
   * Insets are not scaled here, unlike the platform's border.
   */
  public JBEmptyBorder(int top, int left, int bottom, int right) { super(top, left, bottom, right); }
}
