// Stand-in for the host platform: UI helpers (icons of balloons and tree nodes, typed keys, images).
package com.intellij.util.ui

import com.intellij.icons.AllIcons
import com.intellij.ui.paint.PaintUtil
import com.intellij.ui.scale.ScaleContext
import java.awt.Image
import java.awt.event.KeyEvent
import java.awt.image.BufferedImage
import javax.swing.Icon

object UIUtil {
  /**
   * This stub always returns a 13-point Dialog font. The platform returns the list font of the
   * current look and feel.
   */
  @JvmStatic fun getListFont(): java.awt.Font = java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 13)

  /** The colour blended over the background with the given opacity. */
  @JvmStatic fun makeTransparent(color: java.awt.Color, background: java.awt.Color, transparency: Double): java.awt.Color {
    fun blend(c: Int, b: Int) = Math.round(c * transparency + b * (1 - transparency)).toInt()
    return java.awt.Color(blend(color.red, background.red), blend(color.green, background.green), blend(color.blue, background.blue))
  }

  /** The control key of this system held (Cmd on a Mac). */
  @JvmStatic fun isControlKeyDown(e: java.awt.event.MouseEvent): Boolean =
    if (com.intellij.openapi.client.ClientSystemInfo.isMac()) e.isMetaDown else e.isControlDown
  /**
   * Only control characters and DEL are refused here. The platform also refuses keys typed with
   * Ctrl or Alt held (Cmd or Ctrl on a Mac).
   */
  @JvmStatic fun isReallyTypedEvent(e: KeyEvent): Boolean = e.keyChar.code >= 0x20 && e.keyChar.code != 0x7F
  @JvmStatic fun getBalloonInformationIcon(): Icon = AllIcons.General.Information
  @JvmStatic fun getBalloonWarningIcon(): Icon = AllIcons.General.Warning
  @JvmStatic fun getBalloonErrorIcon(): Icon = AllIcons.General.Error
  @JvmStatic fun invokeLaterIfNeeded(runnable: Runnable) =
    if (javax.swing.SwingUtilities.isEventDispatchThread()) runnable.run() else javax.swing.SwingUtilities.invokeLater(runnable)
  @JvmStatic fun getTreeNodeIcon(expanded: Boolean, selected: Boolean, focused: Boolean): Icon = if (expanded) AllIcons.General.ArrowDown else AllIcons.General.ArrowRight
}

object ImageUtil {
  @JvmStatic fun createImage(context: ScaleContext, width: Int, height: Int, type: Int, rounding: PaintUtil.RoundingMode): BufferedImage =
    BufferedImage(width, height, type)
  @JvmStatic fun toBufferedImage(image: Image): BufferedImage = image as BufferedImage
}
