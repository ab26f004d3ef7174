// Stand-in for the lets-plot library: a layer's tooltips.
package org.jetbrains.letsPlot.tooltips

import org.jetbrains.letsPlot.intern.Feature

class layerTooltips private constructor(private val settings: Map<String, Any?>) : Feature("tooltips", settings) {
  /**
   * This stub takes no variable names, unlike lets-plot's layerTooltips, which accepts them as
   * varargs.
   */
  constructor() : this(emptyMap())

  fun anchor(value: String): layerTooltips = layerTooltips(settings + ("anchor" to value))

  fun line(value: String): layerTooltips = layerTooltips(settings + ("lines" to (settings["lines"] as List<*>? ?: emptyList<Any>()) + value))

  fun format(field: String, format: String): layerTooltips =
    layerTooltips(settings + ("formats" to (settings["formats"] as List<*>? ?: emptyList<Any>()) + mapOf("field" to field, "format" to format)))
}
