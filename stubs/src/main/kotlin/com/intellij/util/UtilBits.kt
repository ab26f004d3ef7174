// Stand-in for the host platform: small utilities (system properties, icons, documents, threading, paths).
package com.intellij.util

import com.intellij.openapi.editor.Document
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon
import javax.swing.SwingUtilities


object IconUtil {
  /** The icon scaled so its height follows the font size (16 at 13). */
  @JvmStatic
  fun scaleByFont(icon: Icon, component: Component?, fontSize: Number): Icon {
    val scale = fontSize.toFloat() / 13f
    return object : Icon {
      /**
       * Paints unscaled; the platform scales the painting too.
       */
      override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) = icon.paintIcon(c, g, x, y)
      override fun getIconWidth() = (icon.iconWidth * scale).toInt().coerceAtLeast(1)
      override fun getIconHeight() = (icon.iconHeight * scale).toInt().coerceAtLeast(1)
    }
  }
}

object DocumentUtil {
  @JvmStatic fun writeInRunUndoTransparentAction(runnable: Runnable) = runnable.run()
}

