// Stand-in for the charts plug-in: suggests the series of a chart: the first text column (else the first column) on
// the x axis, the other number columns as series.
package com.intellij.charts.analyser

import com.intellij.charts.core.settings.SeriesSettings
import com.intellij.charts.dataframe.DataFrame
import com.intellij.charts.dataframe.DoubleColumn
import com.intellij.charts.dataframe.StringColumn

object SeriesSuggester {
  fun getSingleSuggestion(dataFrame: DataFrame): SeriesSettings {
    val x = (dataFrame.columns.firstOrNull { it is StringColumn } ?: dataFrame.columns.firstOrNull())?.name
    return SeriesSettings(x, dataFrame.columns.filter { it is DoubleColumn && it.name != x }.map { it.name })
  }
}
