/*
 * Holds the web console's six show flags, the check-box form that edits them, a search session
 * over the history view, and an off-screen debugger tree. The form's reset copies the flags into
 * the boxes and apply copies them back. Every box click tells each listener that the filters
 * changed. Search calls go straight to the history view.
 */
package com.intellij.javascript.debugger.console

import com.intellij.openapi.project.Project
import javax.swing.BoxLayout
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Which messages the web console shows, by level and source. */
class WebConsoleViewSettings {
  var showErrors = true
  var showWarnings = true
  var showInfo = true
  var showLog = true
  var showDebug = true
  var showNetwork = true

  /**
   * True when at least one kind is hidden; e.g. hiding only Debug makes it true.
   */
  fun areFiltersApplied(): Boolean = !(showErrors && showWarnings && showInfo && showLog && showDebug && showNetwork)
}

/** The filter popup's check boxes. */
class WebConsoleFilterForm {
  interface FilterListener {
    fun filtersChanged()
    fun filtersResetRequested()
  }

  private val errors = JCheckBox("Errors")
  private val warnings = JCheckBox("Warnings")
  private val info = JCheckBox("Info")
  private val log = JCheckBox("Log")
  private val debug = JCheckBox("Debug")
  private val network = JCheckBox("Network")
  private val listeners = ArrayList<FilterListener>()

  /**
   * The boxes are stacked vertically in this order. Each click reads the listeners list when it
   * happens, so listeners added through addListener after creation still hear it.
   */
  val mainPanel: JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    listOf(errors, warnings, info, log, debug, network).forEach { box -> add(box); box.addActionListener { listeners.forEach { it.filtersChanged() } } }
  }

  /**
   * Setting isSelected fires no action event, so a reset does not notify the listeners.
   */
  fun reset(settings: WebConsoleViewSettings) {
    errors.isSelected = settings.showErrors
    warnings.isSelected = settings.showWarnings
    info.isSelected = settings.showInfo
    log.isSelected = settings.showLog
    debug.isSelected = settings.showDebug
    network.isSelected = settings.showNetwork
  }

  /**
   * Writes all six boxes back, unchanged ones included.
   */
  fun apply(settings: WebConsoleViewSettings) {
    settings.showErrors = errors.isSelected
    settings.showWarnings = warnings.isSelected
    settings.showInfo = info.isSelected
    settings.showLog = log.isSelected
    settings.showDebug = debug.isSelected
    settings.showNetwork = network.isSelected
  }

  fun addListener(listener: FilterListener) {
    listeners += listener
  }
}

/** A search in the console's history: finds a text, goes to the next or previous match; closing it ends the session. */
class WebConsoleSearchSession internal constructor(private val coroutineScope: CoroutineScope, private val view: WebConsoleView,
                                                   private val historyView: WebConsoleHistoryView, val project: Project) {
  /**
   * Launched in the session's scope and returns at once; the found or not-found result is dropped.
   */
  fun find(text: String, caseSensitive: Boolean = false) {
    coroutineScope.launch { historyView.findText(text, caseSensitive) }
  }

  fun next() = historyView.selectNextFindItem()

  fun previous() = historyView.selectPrevFindItem()

  fun close() = view.searchSessionStopped()
}

/** The debugger tree of a console value, off screen: it loads the value's presentation and children for the page. */
class HeadlessDebuggerTree(project: Project, editorsProvider: com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider,
                           sourcePosition: com.intellij.xdebugger.XSourcePosition?, popupActionId: String)
  : com.intellij.xdebugger.impl.ui.tree.XDebuggerTree(project, editorsProvider, sourcePosition, popupActionId), com.intellij.openapi.Disposable {
  override fun dispose() {}
}
