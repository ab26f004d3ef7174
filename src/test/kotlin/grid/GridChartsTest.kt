/*
 * Checks the data grid's chart and column statistics features on a small CSV file opened in a
 * grid. `setUp` loads `sales.csv` and turns the chart registry key on. Each test then runs grid
 * actions through the launcher and inspects the grid panel's bottom side view, the result tab's
 * splitter, or the statistics events in `Host.events`. The registry value is global, so `tearDown`
 * switches it off again.
 */
package grid

import com.intellij.charts.core.CHART_PAGE_KEY
import com.intellij.charts.core.ChartPage
import com.intellij.charts.dataframe.DoubleColumn
import com.intellij.database.datagrid.GridPanel
import com.intellij.grid.charts.impl.StatisticsPanelRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.OnePixelSplitter
import host.Host
import host.Launcher
import host.currentGrid
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class GridChartsTest {
  @TempDir
  lateinit var folder: Path
  private lateinit var launcher: Launcher

  @BeforeEach
  fun setUp() {
    // Four rows, where the last row has an empty `active` value. The `sales` values are 120, 80,
    // 200 and 95.
    Files.writeString(folder.resolve("sales.csv"), "city,sales,active\nOslo,120,true\nLima,80,false\nPune,200,true\nOslo,95,\n")
    launcher = Launcher(Project(folder))
    launcher.run("grid sales.csv")
    launcher.run("registry database.grid.show.chart.tab on")
  }

  @AfterEach
  fun tearDown() = Registry.setValue("database.grid.show.chart.tab", false)

  /**
   * Gives null when there is no bottom side view or the view carries no chart page.
   */
  private fun bottomChart(): ChartPage? =
    currentGrid!!.panel.getSideView(GridPanel.ViewPosition.BOTTOM)?.viewComponent?.getClientProperty(CHART_PAGE_KEY) as ChartPage?

  @Test
  fun `show chart adds the grid's data below it, follows its changes, and hide chart removes it`() {
    launcher.run("grid-action Console.TableResult.ShowChart")
    val page = bottomChart()!!
    assertEquals("x=city, y=[sales]", page.settings.series.toString())
    // Column 1 holds the `sales` values as doubles, in row order.
    assertEquals(listOf(120.0, 80.0, 200.0, 95.0), (page.dataFrame!!.columns[1] as DoubleColumn).values)

    // This edit is expected to replace 80, which is value index 1 of the column.
    launcher.run("grid-edit 2 sales 300")
    // The chart picks up the edit asynchronously, so the test polls every 20 ms for up to 5
    // seconds before asserting.
    val deadline = System.currentTimeMillis() + 5000
    while (page.dataFrame!!.columns[1].values[1] != 300.0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertEquals(300.0, page.dataFrame!!.columns[1].values[1])

    launcher.run("grid-action Console.TableResult.CloseChart")
    assertNull(currentGrid!!.panel.getSideView(GridPanel.ViewPosition.BOTTOM))
  }

  @Test
  fun `switch to chart splits the result tab and flips between table and chart`() {
    launcher.run("grid-action Console.TableResult.SwitchToChart")
    val splitter = currentGrid!!.resultTab.components.single() as OnePixelSplitter
    // After the first switch the first component of the splitter is hidden and the second is
    // shown. A second switch reverses this.
    assertFalse(splitter.firstComponent.isVisible)
    assertTrue(splitter.secondComponent.isVisible)
    launcher.run("grid-action Console.TableResult.SwitchToChart")
    assertTrue(splitter.firstComponent.isVisible)
    assertFalse(splitter.secondComponent.isVisible)
  }

  @Test
  fun `column statistics render as an html table and a histogram plot`() {
    launcher.run("column-stats sales")
    val html = Host.events.last { it.startsWith("Statistics of sales") }
    // The mean is (120 + 80 + 200 + 95) / 4 = 495 / 4 = 123.75, and the maximum is 200.
    assertTrue(">Mean</td><td" in html && ">123.75</td>" in html && ">Max</td><td" in html && ">200</td>" in html, html)
    val plot = Host.events.last { it.startsWith("Plot: ") }
    // The label counts add up to the four rows.
    assertTrue("yLabel=[2, 1, 0, 1]" in plot, plot)
    assertTrue("label=80, color=#8C8C8C, size=5" in plot && "label=200, color=#8C8C8C, size=5" in plot, plot)
  }

  @Test
  fun `a histogram without bins gets no axis labels`() {
    // An empty bin list yields null instead of an empty label list.
    assertNull(StatisticsPanelRenderer.getAxisXLabels(listOf(), "integer"))
  }

  @Test
  fun `with the registry key off show chart is hidden`() {
    // Overrides the key that `setUp` turned on, so the action finds the chart hidden.
    Registry.setValue("database.grid.show.chart.tab", false)
    launcher.run("grid-action Console.TableResult.ShowChart")
    assertNull(bottomChart())
  }
}
