// Stand-in for the host platform: how painting rounds to device pixels.
package com.intellij.ui.paint

object PaintUtil {
  enum class RoundingMode { FLOOR, CEIL, ROUND }
}
