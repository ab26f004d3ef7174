// Stand-in for the charts plug-in: the series settings panel and its modes.
package com.intellij.charts.settings

class SeriesSettingsPanel {
  enum class Mode { WITH_COLUMNS_LIST, WITHOUT_COLUMNS_LIST }
}
