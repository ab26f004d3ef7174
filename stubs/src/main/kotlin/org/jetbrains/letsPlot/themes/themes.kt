// Stand-in for the lets-plot library: themes and their elements.
package org.jetbrains.letsPlot.themes

import org.jetbrains.letsPlot.intern.Feature

fun themeClassic(): Feature = Feature("themeClassic", emptyMap())

/**
 * This stub takes only four elements, while the lets-plot theme takes many more.
 */
class theme(axis: Any? = null, plotBackground: Any? = null, tooltip: Any? = null, tooltipText: Any? = null) : Feature(
  "theme", mapOf("axis" to axis, "plotBackground" to plotBackground, "tooltip" to tooltip, "tooltipText" to tooltipText))

fun elementRect(fill: Any? = null, color: Any? = null, size: Number? = null): Map<String, Any?> = mapOf("fill" to fill, "color" to color, "size" to size)

fun elementText(color: Any? = null): Map<String, Any?> = mapOf("color" to color)
