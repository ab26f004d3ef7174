// Stand-in for the host platform: colours, borders and screen points of the UI (headless).
package com.intellij.ui

import java.awt.Color

object Gray {
  @JvmField val _240: Color = Color(240, 240, 240)
  @JvmField val _58: Color = Color(58, 58, 58)
}

/**
 * Keeps only the regular colour, where the platform's JBColor switches to the dark one under a
 * dark theme.
 */
class JBColor(regular: Color, dark: Color) : Color(regular.rgb, true) {
  companion object {
    @JvmStatic fun isBright(): Boolean = true
    @JvmField val LIGHT_GRAY: Color = Color.LIGHT_GRAY
    @JvmField val WHITE: Color = Color.WHITE
    @JvmField val BLACK: Color = Color.BLACK
    @JvmField val RED: Color = Color.RED
    @JvmField val YELLOW: Color = Color.YELLOW
    @JvmField val GREEN: Color = Color.GREEN
    @JvmField val CYAN: Color = Color.CYAN
    @JvmField val BLUE: Color = Color.BLUE
    @JvmField val MAGENTA: Color = Color.MAGENTA
  }
}
