// Stand-in for the host platform: the launcher's commands for utPLSQL test runs (data sources, the Oracle stand-in's
// reporter lines, running a utPLSQL run configuration) and for data-grid charts (a grid from a CSV file, cell edits,
// actions on the grid, the registry, the column-statistics panel).
package host

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.LocalDataSourceManager
import com.intellij.database.dialects.oracle.testing.utplsql.UtPlSqlRunConfiguration
import com.intellij.database.run.ui.table.statisticsPanel.types.HistogramData
import com.intellij.database.run.ui.table.statisticsPanel.types.StatisticsDescriptionUnit
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.grid.charts.impl.StatisticsPanelRenderer
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.registry.Registry
import kotlinx.html.body
import kotlinx.html.html
import kotlinx.html.stream.createHTML
import kotlinx.html.table
import org.jetbrains.letsPlot.tooltips.layerTooltips
import java.nio.file.Path
import java.util.Locale

/** The grid the grid commands work on. */
internal var currentGrid: TableGrid? = null

internal val databaseCommands: Map<String, Command>
  get() = mapOf(
    "data-source" to { argument ->
      val words = argument.split(' ')
      val introspected = words.getOrElse(1) { "" }.split(',').filter { it.isNotEmpty() }
      val others = words.getOrElse(2) { "" }.split(',').filter { it.isNotEmpty() }
      // The kind of database is always Oracle here, whatever the argument says, whereas the
      // platform lets a data source use any supported database.
      LocalDataSourceManager.getInstance(project).addDataSource(LocalDataSource(words[0], Dbms.ORACLE, introspected + others, introspected.toSet()))
      println("Oracle data source ${words[0]}: schemas ${introspected + others}, introspected $introspected")
    },
    "reporter-lines" to { argument ->
      val (path, type) = argument.split(' ').let { it[0] to it.getOrElse(1) { "ut_teamcity_reporter" } }
      OracleDatabase.setReporterLines(type, Path.of(project.basePath).resolve(path))
      println("Oracle answers $type output with the lines of $path")
    },
    "oracle-error" to { message ->
      OracleDatabase.runError = message.ifEmpty { null }
      println(if (message.isEmpty()) "Oracle runs tests without error" else "Oracle fails test runs with: $message")
    },
    "utplsql-run" to { argument ->
      val words = argument.split(' ').filter { it.isNotEmpty() }
      val options = words.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
      val type = PluginXml.extensions<ConfigurationType>("com.intellij.configurationType").first { it.id == "UtPlSqlRunConfiguration" }
      val configuration = type.configurationFactories.single().createTemplateConfiguration(project) as UtPlSqlRunConfiguration
      configuration.dataSourceId = LocalDataSourceManager.getInstance(project).dataSources.firstOrNull { it.name == words[0] }?.uniqueId
      configuration.paths = options["paths"]?.split(',').orEmpty()
      configuration.tags = options["tags"]?.split(',').orEmpty()
      configuration.coverage = options.containsKey("coverage")
      configuration.coveragePath = options["coverage"]?.let { Path.of(project.basePath).resolve(it).toString() }
      Execution.run(project, configuration)
    },
    "utplsql-rerun-failed" to {
      val action = Execution.lastResult?.restartActions?.firstOrNull() ?: error("no run to rerun")
      invoke(action, dataContext())
    },
    "registry" to { argument ->
      val (key, value) = argument.split(' ')
      Registry.setValue(key, value == "on" || value == "true")
      println("Registry $key: ${Registry.`is`(key)}")
    },
    "grid" to { path ->
      currentGrid = TableGrid.fromCsv(Path.of(project.basePath).resolve(path))
      print(grid.layout())
    },
    "grid-edit" to { argument ->
      val (row, column, value) = argument.split(' ', limit = 3)
      grid.edit(row.toInt(), column, value)
      println("Row $row, $column = $value")
    },
    "grid-action" to { id ->
      val action = ActionManager.getInstance().getAction(id) ?: error("no action $id")
      val context = dataContext()
      invoke(action, DataContext { if (it == DatabaseDataKeys.DATA_GRID_KEY.name) grid else context.getData(it) })
      Background.awaitIdle()
      print(grid.layout())
    },
    "column-stats" to { name -> columnStatistics(grid, name) },
  )

private val grid: TableGrid get() = currentGrid ?: error("no grid; make one with: grid <csv file>")

/** What the statistics panel computes for a column, handed to the renderer. */
private fun columnStatistics(grid: TableGrid, name: String) {
  val model = grid.dataModel
  val column = model.columns.firstOrNull { it.name == name } ?: error("no column $name")
  val values = (0 until model.rowCount).map { model.getValueAt(it, column.columnNumber) }
  val present = values.filterNotNull()
  val type = column.typeName
  val renderer = StatisticsPanelRenderer(grid.table, grid.table)
  val statistics = mutableListOf(StatisticsDescriptionUnit("Missing", (values.size - present.size).toString()))
  var histogram: HistogramData? = null
  var visualization: String? = null
  if (type == "integer" || type == "numeric") {
    val numbers = present.map { (it as Number).toDouble() }
    statistics += StatisticsDescriptionUnit("Mean", format(numbers.average()))
    statistics += StatisticsDescriptionUnit("Min", format(numbers.min()))
    statistics += StatisticsDescriptionUnit("Max", format(numbers.max()))
    val bins = minOf(5, numbers.distinct().size)
    val low = numbers.min()
    val width = (numbers.max() - low) / bins
    val counts = IntArray(bins).also { counts -> numbers.forEach { counts[if (width == 0.0) 0 else minOf(bins - 1, ((it - low) / width).toInt())]++ } }
    histogram = histogram(counts.toList(), (0 until bins).map { "${format(low + it * width)} — ${format(low + (it + 1) * width)}" }, numbers.size)
  }
  else {
    val counts = present.groupingBy { it.toString() }.eachCount().entries.sortedByDescending { it.value }
    statistics += StatisticsDescriptionUnit("Unique", counts.size.toString())
    if (type == "boolean") {
      val sorted = counts.sortedBy { it.key }
      histogram = histogram(sorted.map { it.value }, sorted.map { it.key }, present.size)
    }
    else if (counts.size == present.size) {
      visualization = renderer.createVisualizationUniqueValues(counts.size.toString(), "unique values")
    }
    else {
      val top = counts.take(3)
      val rows = LinkedHashMap<String, List<String>>()
      top.forEach { rows[it.key] = listOf(percent(it.value, present.size)) }
      rows["others"] = listOf(percent(present.size - top.sumOf { it.value }, present.size).let { if (it == "0.0") "0" else it })
      visualization = renderer.createVisualizationPercentage(rows, "others", "Other values")
    }
  }
  Host.log("Statistics of $name ($type): " +
           createHTML(prettyPrint = false).html { body { table { renderer.composeStatisticsTableHtml(statistics, this, "Missing") } } })
  visualization?.let(Host::log)
  histogram?.let { data ->
    val tooltip = StatisticsPanelRenderer.getTooltips(type)
    val tooltips = tooltip.formats.fold(layerTooltips().anchor(tooltip.anchor).line(tooltip.line)) { t, f -> t.format(f.field, f.format) }
    renderer.createVisualizationHistogram(data, tooltips, StatisticsPanelRenderer.getAxisXLabels(data.xLabel, type))
  }
}

private fun histogram(counts: List<Int>, labels: List<String>, total: Int): HistogramData {
  val highest = counts.maxOrNull()?.takeIf { it > 0 } ?: 1
  return HistogramData(counts.indices.toList(), counts.map { it.toDouble() / highest }, labels, counts, counts.map { it * 100.0 / total })
}

private fun format(x: Double): String = if (x == Math.rint(x)) x.toLong().toString() else "%.2f".format(Locale.US, x)

private fun percent(count: Int, total: Int): String = "%.1f".format(Locale.US, count * 100.0 / total)
