// Stand-in for the lets-plot library: the bar and text layers.
package org.jetbrains.letsPlot.geom

import org.jetbrains.letsPlot.intern.Feature
import org.jetbrains.letsPlot.tooltips.layerTooltips

/**
 * Only x and y can be mapped in this stub. The bar mapping in lets-plot also takes aesthetics such
 * as fill and color.
 */
class BarMapping {
  var x: String? = null
  var y: String? = null
}

class geomBar(data: Map<*, *>? = null, sampling: Any? = null, tooltips: layerTooltips? = null, color: Any? = null, fill: Any? = null,
              width: Double? = null, mapping: BarMapping.() -> Unit = {}) : Feature(
  "geomBar", BarMapping().apply(mapping).let { m ->
    mapOf("data" to data, "sampling" to sampling, "tooltips" to tooltips, "color" to color, "fill" to fill, "width" to width,
          "mapping" to mapOf("x" to m.x, "y" to m.y))
  })

class geomText(x: Double? = null, y: Double? = null, label: String? = null, color: Any? = null, size: Number? = null, family: String? = null,
               hjust: Any? = null, vjust: Any? = null) : Feature(
  "geomText", mapOf("x" to x, "y" to y, "label" to label, "color" to color, "size" to size, "family" to family, "hjust" to hjust,
                    "vjust" to vjust))
