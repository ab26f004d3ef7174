// Stand-in for the host platform: icons by resource path. Nothing is painted here; an icon shows as its path.
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
  public static Icon getIcon(String path, Class<?> aClass) {
    return new Icon() {
      @Override
      public void paintIcon(Component c, Graphics g, int x, int y) {}

      @Override
      public int getIconWidth() { return 16; }

      @Override
      public int getIconHeight() { return 16; }

      @Override
      public String toString() { return path; }
    };
  }

  /** The icon as a disabled component shows it (the same here: nothing is painted). */
  public static Icon getDisabledIcon(Icon icon) { return icon; }
}
