// Stand-in for the host platform: the scale of a painting (1 here).
package com.intellij.ui.scale

class ScaleContext private constructor() {
  companion object {
    @JvmStatic fun create(): ScaleContext = ScaleContext()
  }
}
