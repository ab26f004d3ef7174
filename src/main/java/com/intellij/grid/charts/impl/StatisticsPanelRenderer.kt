/*
 * Builds the parts of a column statistics panel: HTML tables of statistic names and values, of a
 * unique-value count and of value percentages, plus a Lets-Plot histogram returned as a Swing
 * component. The constructor derives scaled fonts and pixel width budgets once from the table
 * font, the IDE label font and the component's font metrics. Each HTML builder then shortens its
 * text to those budgets. The companion functions turn a column type name into tooltip and x-axis
 * edge-label descriptors, which a caller passes back into createVisualizationHistogram. A type
 * name starting with "bool", in any case, changes both.
 */
package com.intellij.grid.charts.impl

import com.intellij.charts.core.ChartPage
import com.intellij.charts.settings.SeriesSettingsPanel
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.database.run.ui.table.statisticsPanel.HistogramSettings
import com.intellij.database.run.ui.table.statisticsPanel.HtmlSettings
import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnVisualizationDataAxisXLabels
import com.intellij.database.run.ui.table.statisticsPanel.types.ColumnVisualizationDataTooltip
import com.intellij.database.run.ui.table.statisticsPanel.types.HistogramData
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.NlsSafe
import com.intellij.util.ui.JBFont
import java.awt.Component
import java.awt.Font
import java.util.Locale
import javax.swing.JComponent
import javax.swing.JTable
import kotlin.math.min
import kotlinx.html.TABLE
import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.stream.createHTML
import kotlinx.html.style
import kotlinx.html.table
import kotlinx.html.td
import kotlinx.html.tr
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.Nullable
import org.jetbrains.letsPlot.coord.coordCartesian
import org.jetbrains.letsPlot.geom.geomBar
import org.jetbrains.letsPlot.geom.geomText
import org.jetbrains.letsPlot.intern.toSpec
import org.jetbrains.letsPlot.letsPlot
import org.jetbrains.letsPlot.sampling.samplingNone
import org.jetbrains.letsPlot.scale.ylim
import org.jetbrains.letsPlot.themes.elementRect
import org.jetbrains.letsPlot.themes.elementText
import org.jetbrains.letsPlot.themes.theme
import org.jetbrains.letsPlot.themes.themeClassic
import org.jetbrains.letsPlot.tooltips.layerTooltips

/**
 * The table is used for its font and, in the histogram, is cast to TableResultView for its
 * background, so it must be that type there. The component only supplies font metrics for
 * measuring text.
 */
class StatisticsPanelRenderer internal constructor(private val table: JTable, private val component: JComponent) {
  private val originalTableFont: Font = table.font

  private val SCALE_FACTOR: Double = 0.9
  private val SCALE_FACTOR_STATISTICS: Double = 0.80
  /**
   * Sizes are truncated by toInt, so a 13-point table font gives 11.7 and then 11.
   */
  private val scaledTableFont: Font = Font(originalTableFont.name, originalTableFont.style, (originalTableFont.size * SCALE_FACTOR).toInt())
  private val originalIdeFont: JBFont = JBFont.label()
  /**
   * Takes the name and style of the IDE label font but scales the table font's size, so both
   * scaled fonts follow the table size.
   */
  private val scaledIdeFont: Font = Font(originalIdeFont.name, originalIdeFont.style, (originalTableFont.size * SCALE_FACTOR_STATISTICS).toInt())

  private val ellipsisWidthFontIde: Int = component.getFontMetrics(scaledIdeFont).stringWidth("\u2026")
  /**
   * Every width budget below derives from this value, so changing it resizes all the tables.
   */
  private val maxWidthPanel: Int = 200 - ellipsisWidthFontIde - 13 //divider and padding for data
  private val maxWidthStatisticsNames: Int = 50
  private val maxWidthStatisticsValues: Int = maxWidthPanel - maxWidthStatisticsNames

  /**
   * Appends one row per statistic to the caller's TABLE instead of returning a document. Values
   * get a column just wide enough for the widest value, capped at maxWidthStatisticsValues, and
   * names get the rest of the panel.
   */
  fun composeStatisticsTableHtml(columnStatistics: List<StatisticsDescriptionUnit>, table: TABLE, labelForMissingField: String) {
    var maxStatValueWidth = 0

    // An empty list gives -1 from computeMaxStatValueWidth, so the value column is then just the
    // ellipsis width minus one.
    maxStatValueWidth = min(maxWidthStatisticsValues, computeMaxStatValueWidth(columnStatistics))

    val ellipsisWidthForValues = component.getFontMetrics(scaledTableFont).stringWidth("\u2026")
    // The column includes room for an ellipsis, which is taken off again when values are
    // shortened.
    maxStatValueWidth += ellipsisWidthForValues

    // For example, with a panel budget of 180, a widest value of 40 and an ellipsis of 6, values
    // get 46 and names get 134 pixels.
    val curMaxWidthStatNames = maxWidthPanel - maxStatValueWidth
    val commonStyle = "margin: 0; padding: 0; border-collapse: collapse;"
    val styleStatisticsName = commonStyle + "text-align: left;" +
                              HtmlSettings.COLOR_GRAY +
                              "width: ${curMaxWidthStatNames + ellipsisWidthFontIde}px;" + "font-size: ${scaledIdeFont.size}" + ";"
    val styleStatisticsValue = commonStyle + "text-align: right;" +
                               "width: ${maxStatValueWidth}px;" +
                               "font-family: ${scaledTableFont.name};" +
                               "font-size: ${scaledTableFont.size};"


    columnStatistics.forEach { statistic ->
      val shortenStatisticsName = makeShortenedText(statistic.statisticsName, curMaxWidthStatNames, scaledIdeFont, component)
      // Subtracting the ellipsis width undoes the padding added earlier, so a shortened value plus
      // its ellipsis fits the column.
      val shortenStatisticsValue = makeShortenedText(statistic.statisticsValue, maxStatValueWidth - ellipsisWidthForValues, scaledTableFont,
                                                     component)

      table.tr {
        td {
          attributes["valign"] = "top"
          style = styleStatisticsName
          +shortenStatisticsName
        }
        td {
          style = styleStatisticsValue
          // The missing-values count turns red only when it is nonzero. The test compares the
          // value as text, so only the exact string "0" counts as zero.
          if (statistic.statisticsName == labelForMissingField && statistic.statisticsValue != "0") {
            style += HtmlSettings.COLOR_RED
          }
          +shortenStatisticsValue
        }
      }
    }
  }

  @NlsSafe
  fun createVisualizationUniqueValues(numberOfUniqueValues: String, @NlsSafe messageForUnique: String): String {
    val commonStyle = "text-align: center;" +
                      "width: ${maxWidthPanel}px; " +
                      "margin: 0; padding: 0; border-collapse: collapse;"
    return createHTML().html {
      body {
        table {
          tr {
            td {
              attributes["valign"] = "top"
              // The size is a Double, so a 12-point table font gives "18.0px".
              style = HtmlSettings.COLOR_BAR_FILL_COLOR + commonStyle + "font-size: ${originalTableFont.size * 1.5}px"
              +numberOfUniqueValues
            }
          }

          tr {
            td {
              attributes["valign"] = "top"
              style = HtmlSettings.COLOR_GRAY + commonStyle
              +messageForUnique
            }
          }
        }
      }
    }
  }

  @Nullable
  fun createVisualizationHistogram(data: HistogramData,
                                   tooltips: layerTooltips?,
                                   axisXLabels: ColumnVisualizationDataAxisXLabels?): Component? {
    val chartPage = ChartPage(mode = SeriesSettingsPanel.Mode.WITH_COLUMNS_LIST)
    // Hides the axes and paints the plot in the table's background, so only the bars and any
    // labels show.
    val histogramTheme = themeClassic() + theme(
      axis = "blank",
      plotBackground = mapOf("fill" to (table as TableResultView).background),
      tooltip = elementRect(
        fill = HistogramSettings.TOOLTIP_BACKGROUND,
        color = HistogramSettings.TOOLTIP_BACKGROUND,
        size = 2
      ),
      tooltipText = elementText(color = HistogramSettings.TOOLTIP_FOREGROUND)
    )

    val numberOfHistogramBars = data.xLabel.size

    // Stretching y below zero leaves room under the bars, where makeGeomText places the edge
    // labels at y = -0.05.
    var spec = letsPlot() + ylim(-0.20 to 1) // for text positioning
    spec = spec + (geomBar(
      data = data.toMap(),
      sampling = samplingNone,
      tooltips = tooltips,
      color = (table as TableResultView).background, // color of lines here and outside bars
      fill = HistogramSettings.BAR_FILL_COLOR,
      width = 1.0
    ) {
      x = "x"
      y = "y"
    } + histogramTheme + coordCartesian(-0.5 to (numberOfHistogramBars - 0.5)))

    if (axisXLabels != null) {
      spec = spec + makeGeomText(axisXLabels.xCoordLeft, axisXLabels.leftValue, axisXLabels.hjustLeft, scaledTableFont, axisXLabels.fontSize)
      spec = spec + makeGeomText(axisXLabels.xCoordRight, axisXLabels.rightValue, axisXLabels.hjustRight, scaledTableFont, axisXLabels.fontSize)
    }

    return chartPage.createPlot(spec.toSpec())
  }

  @NlsSafe
  fun createVisualizationPercentage(rows: Map<String, List<String>>, keywordForOthers: String, @NlsSafe messageForOthers: String): String {
    val maxPercentageWidth: Int = component.getFontMetrics(originalTableFont).stringWidth("99.9%")
    // Keeps room for a percentage as wide as "99.9%" plus an ellipsis, and leaves the rest to the
    // value name.
    val maxValueNameWidth: Int = maxWidthPanel - maxPercentageWidth - ellipsisWidthFontIde
    // The others row is hidden when its first value is "-1" or "0". When keywordForOthers is
    // absent, first() yields null, which is not in the list, so the last row is still shown.
    val toShowOtherValueName = !listOf("-1", "0").contains(rows[keywordForOthers]?.first())

    val commonStyle = "margin: 0; padding: 0; border-collapse: collapse;"
    val styleValuePercentage = commonStyle +
                               "text-align: right;" +
                               HtmlSettings.COLOR_TOOLTIP_FOREGROUND +
                               "width: ${maxPercentageWidth}px; " +
                               "font-family: ${originalTableFont.name};" +
                               "font-size: ${scaledTableFont.size};"
    val styleValueName = commonStyle +
                         "text-align: left;" +
                         "width: ${maxWidthPanel - maxPercentageWidth}px; " +
                         "font-family: ${scaledIdeFont.name}; " +
                         "font-size: ${originalIdeFont.size}; " +
                         "font-weight: lighter;"

    return createHTML().html {
      body {
        table {
          rows.onEachIndexed { index, (valueName, valuePercentage) ->
            // the last row holds the other values and is shown only when there are any
            if (index == rows.size - 1 && !toShowOtherValueName) return@onEachIndexed

            // create other category
            var color = HtmlSettings.COLOR_BAR_FILL_COLOR
            var valueNameToShow = valueName
            if (index == rows.size - 1) {
              color = HtmlSettings.COLOR_GRAY
              valueNameToShow = messageForOthers
            }

            val shortenValueName = makeShortenedText(valueNameToShow, maxValueNameWidth, scaledIdeFont, component)

            tr {
              td {
                attributes["valign"] = "top"
                style = styleValueName + color
                +shortenValueName
              }
              td {
                attributes["valign"] = "top"
                style = styleValuePercentage
                +(valuePercentage.first() + "%")
              }
            }
          }
        }
      }
    }
  }

  /**
   * Measures each value in the scaled table font and returns the widest. An empty list returns -1.
   */
  private fun computeMaxStatValueWidth(columnStatistics: List<StatisticsDescriptionUnit>): Int {
    var maxWidth = 0
    maxWidth = -1
    columnStatistics.forEach { statistic ->
      val curValueWidth = component.getFontMetrics(scaledTableFont).stringWidth(statistic.statisticsValue)
      if (curValueWidth > maxWidth) {
        maxWidth = curValueWidth
      }
    }
    return maxWidth
  }

  companion object {
    fun getTooltips(type: String): ColumnVisualizationDataTooltip {
      // The percentage appears in the tooltip only for types starting with "bool", in any case, as
      // in getAxisXLabels.
      val formatForPercentage = if (type.lowercase().startsWith("bool")) "(@percentage%)" else ""
      val tooltipFormat = "@xLabel\nCount: @yLabel $formatForPercentage"

      // Tooltips anchor at the top center of a bar and show counts and percentages with no
      // decimals.
      return ColumnVisualizationDataTooltip("top_center", tooltipFormat, listOf(
        ColumnVisualizationDataTooltip.Format("@yLabel", "{.0f}"),
        ColumnVisualizationDataTooltip.Format("@percentage", "{.0f}")))
    }

    @Nullable
    fun getAxisXLabels(xList: List<String>, columnDataType: String): ColumnVisualizationDataAxisXLabels? {
      // A single bar, or none, gets no edge labels.
      if (xList.size <= 1) {
        // Returning null makes createVisualizationHistogram skip the edge labels.
        return null
      }

      // A bin bound that is not numeric also yields null, so the histogram has no labels.
      val (leftValue, rightValue) = determineLeftRightValues(xList, columnDataType) ?: return null

      val lenWidth = leftValue.length + rightValue.length
      // Long labels get the smaller size: for example, "-12345.5" and "98765432.1" total 18
      // characters and keep size 5.
      val fontSize = if (lenWidth > 30) 4 else 5

      return if (columnDataType.lowercase().startsWith("bool")) {
        // Boolean labels sit centered under the first two bars, at x 0 and 1.
        ColumnVisualizationDataAxisXLabels(leftValue, rightValue, 0.0, 1.0, "middle", "middle", fontSize)
      }
      else {
        // Other labels sit at the outer bar edges and are justified inward. With 5 bars they sit
        // at -0.5 and 4.5.
        ColumnVisualizationDataAxisXLabels(leftValue, rightValue, -0.5, xList.size - 0.5, "left", "right", fontSize)
      }
    }

    /**
     * Measures candidate strings with the given font through the component's metrics, so results
     * depend on the component's rendering context.
     */
    private fun makeShortenedText(@Nls text: String, maxTextWidth: Int, font: Font, comp: JComponent): String = UiUtils.shortenTextWithEllipsis(
      text, 1, 0, 1f, maxTextWidth, { text -> comp.getFontMetrics(font).stringWidth(text) }, true)

    /**
     * Integers are kept as written, so "42" stays "42". Other numbers get one decimal with a
     * period separator regardless of locale, so "3.14159" becomes "3.1". Anything else returns
     * null.
     */
    private fun formatFloat(x: String): String? {
      x.toIntOrNull()?.let {
        return x
      }
      return x.toFloatOrNull()?.let { "%.1f".format(Locale.US, it) }
    }

    /**
     * For non-boolean types, x labels are expected to be ranges joined by an em dash. For example,
     * "0 — 2.5" through "7.5 — 10.37" give "0" and "10.4".
     */
    private fun determineLeftRightValues(xList: List<String>, columnDataType: String): Pair<String, String>? {
      if (columnDataType.lowercase().startsWith("bool")) {
        return Pair(xList.first(), xList.last())
      }
      var leftValue = formatFloat(xList.first().substringBefore(" —")) ?: return null
      var rightValue = formatFloat(xList.last().substringAfter("— ")) ?: return null
      return Pair(leftValue, rightValue)
    }

    private fun makeGeomText(
      labelXCoord: Double,
      labelText: String,
      horizontalTextAlignment: String,
      scaledTableFont: Font,
      fontSize: Int,
    ): geomText {
      // A fixed y of -0.05 is inside the negative margin set by ylim, and top vertical
      // justification hangs the text below that point.
      return geomText(
        x = labelXCoord,
        y = -0.05,
        label = labelText,
        color = HistogramSettings.LABEL_COLOR_GRAY,
        size = fontSize,
        family = scaledTableFont.family,
        hjust = horizontalTextAlignment,
        vjust = "top"
      )
    }
  }
}
