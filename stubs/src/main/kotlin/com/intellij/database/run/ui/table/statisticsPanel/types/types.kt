// Stand-in for the database plug-in: the data of the column-statistics panel.
package com.intellij.database.run.ui.table.statisticsPanel.types

class StatisticsDescriptionUnit(val statisticsName: String, val statisticsValue: String)

/** Bars at x with heights y (0 to 1), their labels, counts and shares. */
class HistogramData(val x: List<Int>, val y: List<Double>, val xLabel: List<String>, val yLabel: List<Int>, val percentage: List<Double>) {
  fun toMap(): Map<String, List<Any>> = mapOf("x" to x, "y" to y, "xLabel" to xLabel, "yLabel" to yLabel, "percentage" to percentage)
}

class ColumnVisualizationDataTooltip(val anchor: String, val line: String, val formats: List<Format>) {
  class Format(val field: String, val format: String)
}

data class ColumnVisualizationDataAxisXLabels(
  val leftValue: String, val rightValue: String, val xCoordLeft: Double, val xCoordRight: Double,
  val hjustLeft: String, val hjustRight: String, val fontSize: Int,
)
