// Stand-in for the host platform: where a content goes in the run tab and when it takes the focus.
package com.intellij.execution.ui.layout

enum class PlaceInGrid { left, center, right, bottom }

open class LayoutAttractionPolicy {
  class FocusOnce(val select: Boolean = true) : LayoutAttractionPolicy()
}
