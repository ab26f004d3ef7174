// Stand-in for the host platform: a point on the screen.
package com.intellij.ui.awt

import java.awt.Point

class RelativePoint(val screenPoint: Point) {
  constructor(event: java.awt.event.MouseEvent) : this(event.locationOnScreen)

  companion object {
    @JvmStatic fun fromScreen(point: Point) = RelativePoint(point)
  }
}
