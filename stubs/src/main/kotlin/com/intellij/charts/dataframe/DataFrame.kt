// Stand-in for the charts plug-in: a data frame, named columns of numbers or text.
package com.intellij.charts.dataframe

class DataFrame(val columns: List<Column<*>>) {
  val rowCount: Int get() = columns.maxOfOrNull { it.values.size } ?: 0

  override fun toString(): String = columns.joinToString(" ")
}

sealed class Column<T>(val name: String, val values: List<T?>) {
  override fun toString(): String = "$name=$values"
}

class DoubleColumn(name: String, values: List<Double?>) : Column<Double>(name, values)

class StringColumn(name: String, values: List<String?>) : Column<String>(name, values)
