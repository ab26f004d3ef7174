package com.intellij.grid.charts.impl

import com.intellij.charts.dataframe.DataFrame
import com.intellij.charts.dataframe.DoubleColumn
import com.intellij.charts.dataframe.StringColumn
import com.intellij.database.datagrid.DataGrid

object DataGridConversionUtil {
  /** The grid's columns with their rows' values: a column of numbers only (nulls aside) becomes a number column, any other a text column. */
  fun getDataFrameFromDataGrid(grid: DataGrid): DataFrame {
    val model = grid.dataModel
    return DataFrame(model.columns.map { column ->
      val values = (0 until model.rowCount).map { model.getValueAt(it, column.columnNumber) }
      // An all-null column becomes text. Example: `1`, null, `2.5` give 1.0, null, 2.5; `1` and
      // `"x"` give "1" and "x".
      if (values.any { it != null } && values.all { it == null || it is Number }) {
        DoubleColumn(column.name, values.map { (it as Number?)?.toDouble() })
      }
      else {
        StringColumn(column.name, values.map { it?.toString() })
      }
    })
  }
}
