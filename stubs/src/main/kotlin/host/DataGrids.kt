// Stand-in for the database plug-in: a data grid over rows read from a CSV file, in a result tab. Its panel shows the
// table with views below or beside it; editing a cell tells the grid's listeners.
package host

import com.intellij.charts.core.CHART_PAGE_KEY
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridPanel
import com.intellij.database.datagrid.RemovableView
import com.intellij.database.run.ui.table.TableResultView
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.ui.OnePixelSplitter
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JPanel
import javax.swing.table.AbstractTableModel

class TableGrid(names: List<String>, private val rows: List<MutableList<Any?>>) : DataGrid {
  private val gridColumns = names.mapIndexed { index, name -> Column(index, name) }
  private val listeners = CopyOnWriteArrayList<DataGridListener>()
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  private inner class Column(private val number: Int, private val name: String) : GridColumn {
    override fun getColumnNumber(): Int = number
    override fun getName(): String = name
    // The type name is guessed here from the column's non-null values, whereas the database
    // plug-in reports the type the data source gives. All Long gives integer; any other all-number
    // mix, such as 1 and 2.5, gives numeric; all Boolean gives boolean. Anything else gives
    // varchar, and so does a column with no non-null value.
    override fun getTypeName(): String {
      val values = rows.mapNotNull { it[number] }
      return when {
        values.isNotEmpty() && values.all { it is Long } -> "integer"
        values.isNotEmpty() && values.all { it is Number } -> "numeric"
        values.isNotEmpty() && values.all { it is Boolean } -> "boolean"
        else -> "varchar"
      }
    }
  }

  private val model = object : GridModel {
    override fun getColumns(): List<GridColumn> = gridColumns
    override fun getRowCount(): Int = rows.size
    override fun getValueAt(row: Int, column: Int): Any? = rows[row][column]
  }

  val table = TableResultView(object : AbstractTableModel() {
    override fun getRowCount(): Int = rows.size
    override fun getColumnCount(): Int = gridColumns.size
    override fun getColumnName(column: Int): String = gridColumns[column].name
    override fun getValueAt(row: Int, column: Int): Any? = rows[row][column]
  })

  private val panel = Panel()

  /** The result tab that holds the grid's panel. */
  val resultTab = JPanel(BorderLayout()).apply { add(panel, BorderLayout.CENTER) }

  private inner class Panel : JPanel(BorderLayout()), GridPanel {
    private val sideViews = LinkedHashMap<GridPanel.ViewPosition, RemovableView>()

    init {
      add(table, BorderLayout.CENTER)
    }

    override fun getSideView(position: GridPanel.ViewPosition): RemovableView? = sideViews[position]

    override fun putSideView(view: RemovableView, position: GridPanel.ViewPosition, anchor: Any?) {
      sideViews.remove(position)?.let { removeSideView(it) }
      sideViews[position] = view
      add(view.viewComponent, if (position == GridPanel.ViewPosition.BOTTOM) BorderLayout.SOUTH else BorderLayout.EAST)
    }

    override fun removeSideView(view: RemovableView) {
      sideViews.values.remove(view)
      remove(view.viewComponent)
      view.onRemoved()
    }
  }

  override fun getPanel(): GridPanel = panel

  override fun getDataModel(): GridModel = model

  override fun addDataGridListener(listener: DataGridListener, disposable: Disposable) {
    listeners += listener
    Disposer.register(disposable) { listeners -= listener }
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  /** Sets a cell (row from 1, column by name) as the user edits it, and tells the listeners. */
  fun edit(row: Int, column: String, text: String) {
    rows[row - 1][gridColumns.first { it.name == column }.columnNumber] = value(text)
    table.repaint()
    listeners.forEach { it.onContentChanged(this, null) }
  }

  override fun dispose() = Unit

  /** The result tab's components as a tree: the grid (with its rows), splitters, charts; hidden ones are marked. */
  fun layout(): String = buildString { describe(resultTab, "", this) }

  private fun describe(component: Component, indent: String, out: StringBuilder, hidden: Boolean = false) {
    val hiddenHere = hidden || !component.isVisible
    val label = when {
      component === panel -> "grid: ${gridColumns.joinToString { it.name }} (${rows.size} rows)"
      component is OnePixelSplitter -> "splitter"
      component is JPanel && component.getClientProperty(CHART_PAGE_KEY) != null -> "chart: " + component.getClientProperty(CHART_PAGE_KEY)?.let {
        (it as com.intellij.charts.core.ChartPage).settings.series.toString() + ", " + it.dataFrame
      }
      else -> null
    }
    val next = if (label != null) {
      out.append(indent).append(label).append(if (hiddenHere) " (hidden)" else "").append('\n')
      "$indent  "
    }
    else indent
    if (component is Container) component.components.forEach { describe(it, next, out, hiddenHere) }
  }

  companion object {
    /** A grid over a CSV file: its first line names the columns; numbers, true/false and empty cells (null) are typed. */
    fun fromCsv(file: Path): TableGrid {
      val lines = Files.readAllLines(file).filter { it.isNotBlank() }
      return TableGrid(lines.first().split(',').map { it.trim() }, lines.drop(1).map { line -> line.split(',').map { value(it) }.toMutableList() })
    }

    private fun value(text: String): Any? {
      val s = text.trim()
      return when {
        s.isEmpty() -> null
        s == "true" || s == "false" -> s.toBoolean()
        else -> s.toLongOrNull() ?: s.toDoubleOrNull() ?: s
      }
    }
  }
}
