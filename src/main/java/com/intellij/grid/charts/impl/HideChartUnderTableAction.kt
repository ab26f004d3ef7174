/*
 * Closes the chart shown below the grid in the event's context by delegating to
 * ShowChartUnderTableAction.hideChart; without a grid nothing happens.
 */
package com.intellij.grid.charts.impl

import com.intellij.database.DatabaseDataKeys
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction

internal class HideChartUnderTableAction : DumbAwareAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
    ShowChartUnderTableAction.hideChart(grid)
  }

}
