/*
 * Switches the area holding a data grid between the table and a chart of its data by inserting a
 * OnePixelSplitter into the grid panel's parent the first time the toggle is used. The splitter
 * holds the parent's first JComponent child first and the chart pane second, and setSelected keeps
 * exactly one of them visible; isSelected reports the chart side's visibility. The chart pane is
 * built once per splitter, tied to the grid's lifetime and kept current by the content listener
 * from ShowChartUnderTableAction. Its toolbar orientation, position and borders depend on whether
 * the grid shows in-editor results.
 */
package com.intellij.grid.charts.impl

import com.intellij.charts.analyser.SeriesSuggester
import com.intellij.charts.core.ChartPage
import com.intellij.charts.core.CHART_PAGE_KEY
import com.intellij.charts.core.axes.settings.AxesSettings
import com.intellij.charts.core.settings.ChartSettings
import com.intellij.charts.settings.SeriesSettingsPanel
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridUtil
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.Disposer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.OnePixelSplitter
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Container
import javax.swing.BorderFactory
import javax.swing.JComponent

class SwitchToChartAction : DumbAwareToggleAction() {

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Before the first switch the parent is not a splitter, so this is false until a splitter exists
   * and its chart side is visible.
   */
  override fun isSelected(e: AnActionEvent): Boolean {
    val parentComponent = getParentComponent(e) ?: return false
    return parentComponent is OnePixelSplitter && parentComponent.secondComponent.isVisible
  }

  private fun getParentComponent(e: AnActionEvent): Container? {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return null
    // If the grid panel is not a Container or has no parent, the action has no target and does
    // nothing.
    return (grid.panel as? Container)?.parent
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val parentComponent = getParentComponent(e) ?: return
    // Created only on the first call; once the grid panel sits in the splitter, its parent is the
    // splitter and later calls only flip visibility. A first call with state false still builds
    // the chart pane, hidden.
    val splitter = if (parentComponent !is OnePixelSplitter) {
      val onePixelSplitter = OnePixelSplitter(false)
      val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
      val components = parentComponent.components
      // Setting the first JComponent child as firstComponent moves it out of the parent, since a
      // Swing component has one parent; the splitter is then added in its place.
      onePixelSplitter.firstComponent = components.filterIsInstance<JComponent>().first()
      // Wrapped so actions invoked inside the chart still find the grid under DATA_GRID_KEY.
      onePixelSplitter.secondComponent = UiDataProvider.wrapComponent(createChartPane(grid).component) {
        it[DatabaseDataKeys.DATA_GRID_KEY] = grid
      }
      parentComponent.add(onePixelSplitter)
      onePixelSplitter
    }
    else {
      parentComponent
    }
    // true shows only the chart and false shows only the table.
    splitter.firstComponent.isVisible = !state
    splitter.secondComponent.isVisible = state
  }

  private fun addChartToolbar(grid: DataGrid, chartPage: ChartPage) {
    // In-editor results get a vertical, transparent toolbar on the east edge; other results get a
    // horizontal toolbar on the north edge.
    val inEditorResults = GridUtil.IN_EDITOR_RESULTS.get(grid, false)
    val actionManager = ActionManager.getInstance()
    val chartToolbar = actionManager.createActionToolbar(
      "BDTChartToolbar",
      actionManager.getAction("Console.TableResult.Inlay.Chart") as ActionGroup,
      !inEditorResults)

    if (inEditorResults) {
      chartToolbar.component.isOpaque = false
      // Only the left and right insets of the existing border are kept inside the separator
      // border, so vertical padding is dropped.
      chartToolbar.component.border = chartToolbar.component.border.getBorderInsets(chartToolbar.component).let { chartPadding ->
        BorderFactory.createCompoundBorder(
          IdeBorderFactory.createBorder(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground(), 1),
          JBEmptyBorder(0, chartPadding.left, 0, chartPadding.right))
      }
    }
    else {
      // Here all four existing insets are kept inside a separator-colored border.
      chartToolbar.component.border = chartToolbar.component.border.getBorderInsets(chartToolbar.component).let { chartPadding ->
        BorderFactory.createCompoundBorder(
          IdeBorderFactory.createBorder(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground(), 8),
          JBEmptyBorder(chartPadding.top, chartPadding.left, chartPadding.bottom, chartPadding.right))
      }
    }

    chartToolbar.setTargetComponent(chartPage.component)
    chartPage.component.add(chartToolbar.component, if (inEditorResults) BorderLayout.EAST else BorderLayout.NORTH)
  }

  private fun createChartPane(grid: DataGrid): ChartPage {
    /*
     * TODO Implement a proper throttler for conversion and processing,
     *  so that rapid-firing updates don't hold the EDT for a long time.
     *  The process is cancelled and restarted when an update event is received,
     *  and is performed in a BGT thread.
     */
    val dataFrame = DataGridConversionUtil.getDataFrameFromDataGrid(grid)
    // Series settings are suggested once at creation; refreshes from the content listener only
    // reassign the data frame.
    val settings = SeriesSuggester.getSingleSuggestion(dataFrame)

    val chartPage = ChartPage(
      ChartSettings(AxesSettings(), settings),
      SeriesSettingsPanel.Mode.WITHOUT_COLUMNS_LIST,
    ).also {
      it.assignDataFrame(dataFrame)
      addChartToolbar(grid, it)
    }
    // The separator border around the whole page is added only for in-editor results.
    if (GridUtil.IN_EDITOR_RESULTS.get(grid, false)) {
      chartPage.component.border = IdeBorderFactory.createBorder(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground())
    }

    // The page is stored on its component under CHART_PAGE_KEY, the same key
    // ShowChartUnderTableAction uses to recognise a chart component.
    UiUtils.putUserData(chartPage.component, CHART_PAGE_KEY, chartPage)

    // Turning the toggle off only hides the pane, so the page and its listener stay alive until
    // the grid is disposed.
    Disposer.register(grid, chartPage)

    // Reuses the throttled listener, so the pane refreshes at most once per 200 ms burst of grid
    // changes, even while hidden.
    ShowChartUnderTableAction.addGridContentListener(grid, chartPage)

    return chartPage
  }

}
