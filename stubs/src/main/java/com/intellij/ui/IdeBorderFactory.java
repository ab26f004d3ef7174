// Stand-in for the host platform: borders in the IDE's style.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import java.awt.Color;

public final class IdeBorderFactory {
  public static Border createBorder(Color color) { return BorderFactory.createMatteBorder(1, 1, 1, 1, color); }

  public static Border createBorder(Color color, int sides) {
    return BorderFactory.createMatteBorder((sides & 1) != 0 ? 1 : 0, (sides & 2) != 0 ? 1 : 0, (sides & 4) != 0 ? 1 : 0, (sides & 8) != 0 ? 1 : 0, color);
  }
}
