// Stand-in for the charts plug-in: a chart page. It keeps the data frame and plots it is given and prints them.
package com.intellij.charts.core

import com.intellij.charts.core.settings.ChartSettings
import com.intellij.charts.dataframe.DataFrame
import com.intellij.charts.settings.SeriesSettingsPanel
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.util.Key
import host.Host
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

val CHART_PAGE_KEY: Key<ChartPage> = Key("CHART_PAGE_KEY")

class ChartPage(val settings: ChartSettings = ChartSettings(), val mode: SeriesSettingsPanel.Mode) : Disposable {
  val component: JPanel = JPanel(BorderLayout())

  var dataFrame: DataFrame? = null
    private set

  fun assignDataFrame(dataFrame: DataFrame) {
    this.dataFrame = dataFrame
    Host.log("Chart page (${settings.series}): $dataFrame")
  }

  fun createActions(): List<AnAction> = emptyList()

  // Nothing is drawn in this stub: the panel only carries the spec.
  fun createPlot(spec: Map<String, Any>): JComponent {
    Host.log("Plot: $spec")
    return JPanel().apply { putClientProperty("spec", spec) }
  }

  override fun dispose() {
    Host.log("Chart page disposed")
  }
}
