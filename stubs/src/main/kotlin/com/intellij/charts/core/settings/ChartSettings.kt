// Stand-in for the charts plug-in: a chart's settings: its axes and its series.
package com.intellij.charts.core.settings

import com.intellij.charts.core.axes.settings.AxesSettings

class ChartSettings(val axes: AxesSettings = AxesSettings(), val series: SeriesSettings? = null)

/** Which column is on the x axis and which columns are drawn as series. */
class SeriesSettings(val x: String?, val y: List<String>) {
  override fun toString(): String = "x=$x, y=$y"
}
