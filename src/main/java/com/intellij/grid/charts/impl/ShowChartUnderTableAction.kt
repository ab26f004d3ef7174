/*
 * Toggles a chart panel docked at the bottom of a data grid and built from the grid's current
 * rows. The toggle state is read from the grid itself: it counts as on whenever the bottom side
 * view's component carries a ChartPage under CHART_PAGE_KEY, and hideChart finds the chart the
 * same way. Showing first removes any existing chart, converts the grid to a data frame, lets
 * SeriesSuggester pick series settings and ties the page's lifetime to the grid. A content
 * listener, also used by SwitchToChartAction, collects grid changes into one refresh per 200 ms
 * window and reassigns the data frame on the EDT.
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
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.GridPanel
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.RemovableView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.DumbAwareToggleAction
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.IdeBorderFactory
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.util.concurrent.TimeUnit
import javax.swing.JComponent

class ShowChartUnderTableAction : DumbAwareToggleAction() {

  /**
   * update and isSelected run on a background thread; they only read the grid from the event and
   * query its panel.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
  
  override fun update(e: AnActionEvent) {
    // Shown only when the event carries a grid and the registry flag database.grid.show.chart.tab
    // is on.
    e.presentation.isEnabledAndVisible = e.getData(DatabaseDataKeys.DATA_GRID_KEY) != null &&
                                         Registry.`is`("database.grid.show.chart.tab")
    // super.update runs after visibility is set; for a toggle action it refreshes the selected
    // state through isSelected.
    super.update(e)
  }

  override fun isSelected(e: AnActionEvent): Boolean {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return false
    // A bottom side view counts as this chart only if its component holds a ChartPage under
    // CHART_PAGE_KEY; any other bottom view reads as not selected.
    val sideView = grid.panel.getSideView(GridPanel.ViewPosition.BOTTOM)
    val component = sideView?.viewComponent
    val chartPage = if (sideView != null && component != null) component.getClientProperty(CHART_PAGE_KEY) as? ChartPage else null
    return chartPage != null
  }

  override fun setSelected(e: AnActionEvent, state: Boolean) {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
    if (state) showChart(grid) else hideChart(grid)
  }

  private fun showChart(grid: DataGrid) {
    // Removes and disposes a chart that is already shown, so repeated shows do not leave an
    // earlier page and its listener alive.
    hideChart(grid)

    /*
     * TODO Implement a proper throttler for conversion and processing,
     *  so that rapid-firing updates don't hold the EDT for a long time.
     *  The process is cancelled and restarted when an update event is received,
     *  and is performed in a BGT thread.
     */
    val dataFrame = DataGridConversionUtil.getDataFrameFromDataGrid(grid)
    // One series configuration is suggested from the data frame, computed once when the chart
    // opens.
    val settings = SeriesSuggester.getSingleSuggestion(dataFrame)

    val chartPage = ChartPage(
      ChartSettings(AxesSettings(), settings),
      SeriesSettingsPanel.Mode.WITHOUT_COLUMNS_LIST,
    ).also {
      it.assignDataFrame(dataFrame)
      addChartToolbar(it)
    }
    chartPage.component.border = IdeBorderFactory.createBorder(
      JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground(),
      2)

    // isSelected and hideChart find the chart only through this property, so it must be set before
    // the view is installed.
    UiUtils.putUserData(chartPage.component, CHART_PAGE_KEY, chartPage)
    // When the grid is disposed, the page goes with it, and so do the content listener and the
    // checked disposable registered under the page.
    Disposer.register(grid, chartPage)
    addGridContentListener(grid, chartPage)

    // onRemoved does nothing; disposal happens explicitly in hideChart or through the grid's own
    // disposal.
    grid.panel.putSideView(object : RemovableView {
      override fun getViewComponent(): JComponent = chartPage.component
      override fun onRemoved() = Unit
    }, GridPanel.ViewPosition.BOTTOM, null)
  }

  companion object {
    /**
     * Flag kept as user data on the grid, not on the chart, and true while a delayed refresh is
     * pending.
     */
    private val CHART_UPDATE_SCHEDULED = Key<Boolean>("CHART_UPDATE_SCHEDULED")

    /**
     * The listener is removed with chartPage; the checked disposable, a child of chartPage, lets
     * the delayed task tell whether the page has been disposed.
     */
    fun addGridContentListener(grid: DataGrid, chartPage: ChartPage) {
      val disposable = Disposer.newCheckedDisposable().also { Disposer.register(chartPage, it) }
      grid.addDataGridListener(object : DataGridListener {
        override fun onContentChanged(dataGrid: DataGrid, place: GridRequestSource.RequestPlace?) {
          // A refresh is already pending; further changes are picked up by it
          if (dataGrid.getUserData(CHART_UPDATE_SCHEDULED) == true) {
            return
          }

          // Example: three content changes within 200 ms set the flag on the first, return early
          // on the other two, and lead to one conversion about 200 ms after the first.
          dataGrid.putUserData(CHART_UPDATE_SCHEDULED, true)

          // The timer fires on a pooled thread; conversion and assignment are moved to the EDT
          // through invokeLater.
          AppExecutorUtil.getAppScheduledExecutorService().schedule({
            if (!disposable.isDisposed) {
              ApplicationManager.getApplication().invokeLater {
                // Checked again: the chart may have been closed while this waited for the EDT.
                if (!disposable.isDisposed) chartPage.assignDataFrame(DataGridConversionUtil.getDataFrameFromDataGrid(grid))
              }
            }
            // Cleared on the scheduler thread right after the EDT task is queued, before it runs,
            // so a change arriving in between schedules another refresh.
            dataGrid.putUserData(CHART_UPDATE_SCHEDULED, false)
          }, 200, TimeUnit.MILLISECONDS)
        }
      }, chartPage)
    }

    private fun addChartToolbar(chartPage: ChartPage) {
      val actionManager = ActionManager.getInstance()
      // The toolbar is vertical, because the horizontal argument is false, and sits on the east
      // edge; its first button is the action registered as Console.TableResult.CloseChart,
      // followed by the page's own actions.
      val chartToolbar = actionManager.createActionToolbar("BDTChartToolbar", DefaultActionGroup(buildList {
        add(actionManager.getAction("Console.TableResult.CloseChart"))
        addAll(chartPage.createActions())
      }), false)

      chartToolbar.component.isOpaque = false

      // Toolbar actions take their data context from the chart component.
      chartToolbar.setTargetComponent(chartPage.component)
      chartPage.component.add(chartToolbar.component, BorderLayout.EAST)
    }

    fun hideChart(grid: DataGrid) {
      val view = grid.panel.getSideView(GridPanel.ViewPosition.BOTTOM)
      // Returns without change when there is no bottom view or it is not a chart, so other bottom
      // views are left in place.
      val component = view?.viewComponent ?: return
      val chartPage = component.getClientProperty(CHART_PAGE_KEY) as? ChartPage ?: return
      // The view is removed before the page is disposed; disposing also removes the content
      // listener and cancels pending refreshes through the checked disposable.
      grid.panel.removeSideView(view)
      Disposer.dispose(chartPage)
    }
  }
}
