// Stand-in for the host platform: the launcher's commands for the JavaScript debugger's source maps (a file's detected
// type, the Source Map Inspector dialog printed and its carets moved).
package host

import com.intellij.openapi.editor.LogicalPosition
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.roots.GeneratedSourcesFilter
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.ui.JBSplitter
import javax.swing.JComboBox
import javax.swing.JLabel

private fun editors(component: java.awt.Component): List<EditorEx> =
  SettingsDialog.components(component).filterIsInstance<EditorEx.EditorComponent>().map { it.editor }

/** The shown inspector's generated editor (left) and source editor (right, if one is shown). */
private fun inspectorEditors(): Pair<EditorEx, EditorEx?> {
  val splitter = DialogBuilder.getLastShown()?.centerPanel as? JBSplitter ?: error("no Source Map Inspector is shown")
  return editors(splitter.firstComponent).first() to editors(splitter.secondComponent).firstOrNull()
}

private fun printEditor(side: String, editor: EditorEx) {
  val text = editor.document.text
  val header = (editor.headerComponent as? JLabel)?.text?.let { " [$it]" } ?: ""
  val marks = editor.markupModel.allHighlighters.filter { it.layer < 6100 }
  println("  $side ${editor.virtualFile?.name}$header: ${marks.size} mapping marks")
  for (highlighter in editor.markupModel.allHighlighters.filter { it.layer >= 6100 }.sortedBy { it.startOffset }) {
    val line = editor.document.getLineNumber(highlighter.startOffset)
    println("    selected ${line + 1}:${highlighter.startOffset - editor.document.getLineStartOffset(line) + 1} " +
            "\"${text.substring(highlighter.startOffset, highlighter.endOffset)}\"")
  }
}

internal val jsSourceMapCommands: Map<String, Command>
  get() = mapOf(
    "file-type" to { path ->
      val file = file(path)
      println("$path: ${file.fileType.name.ifEmpty { "(unknown)" }}" + if (GeneratedSourcesFilter.isGeneratedSourceByAnyFilter(file, project)) " (generated)" else "")
    },
    "inspector" to {
      val dialog = DialogBuilder.getLastShown()
      if (dialog == null) println("No Source Map Inspector is shown")
      else {
        println("Inspector: ${dialog.title}")
        val (generated, source) = inspectorEditors()
        printEditor("generated", generated)
        val combo = (dialog.centerPanel as JBSplitter).secondComponent.components.filterIsInstance<JComboBox<*>>().first()
        println("  sources: " + (0 until combo.itemCount).joinToString { combo.getItemAt(it).toString() } + "; selected: ${combo.selectedItem ?: "none"}")
        source?.let { printEditor("source", it) }
      }
    },
    "inspector-caret" to { argument ->
      // generated|source <line:column>, 1-based
      val (side, position) = argument.trim().split(Regex("\\s+"))
      val (line, column) = position.split(':').map { it.toInt() - 1 }
      val (generated, source) = inspectorEditors()
      val editor = if (side == "source") source ?: error("no source editor is shown") else generated
      editor.caretModel.moveToLogicalPosition(LogicalPosition(line, column))
    },
  )

/** The settings dialog's commands for the debugger's settings pages. */
internal val jsSettingsCommands: Map<String, Command>
  get() = mapOf(
    "debugger-settings" to { category ->
      // DATA_VIEWS or STEPPING: the registered debugger settings' page of that category
      val settings = com.intellij.openapi.extensions.ExtensionPointName<com.intellij.xdebugger.settings.XDebuggerSettings<*>>("com.intellij.xdebugger.settings").extensionList
      val page = settings.flatMap { it.createConfigurables(com.intellij.xdebugger.settings.DebuggerSettingsCategory.valueOf(category.trim())) }.first()
      SettingsDialog.show(page)
      SettingsDialog.print(java.nio.file.Path.of(project.basePath, "settings-${category.trim().lowercase()}.png"))
    },
    "settings-check" to { argument ->
      // <check box text> on|off
      SettingsDialog.check(argument.substringBeforeLast(' ').trim(), argument.substringAfterLast(' ') == "on")
    },
    "settings-add" to { SettingsDialog.pressAdd() },
    "settings-edit" to { row -> SettingsDialog.editRow(row.trim().toInt()) },
    "settings-apply" to {
      SettingsDialog.apply()
      val settings = com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.getInstance()
      println("Stored: object properties ${if (settings.objectPresentation.isEnabled) "on" else "off"} ${settings.objectPresentation.propertiesToShow}, " +
              "skip library scripts ${settings.isDoNotStepIntoLibraryCode}, stepping filters ${if (settings.isSteppingFiltersEnabled) "on" else "off"} " +
              "${settings.steppingFilters}")
    },
    "settings-show" to { category -> SettingsDialog.print(java.nio.file.Path.of(project.basePath, "settings-${category.trim().lowercase()}.png")) },
  )

/** Lists the run manager's configurations with what a JavaScript Debug one opens and the selected one. */
internal val jsConfigCommands: Map<String, Command>
  get() = mapOf(
    "js-configs" to {
      val runManager = com.intellij.execution.RunManager.getInstance(project)
      for (settings in runManager.allSettings) {
        val configuration = settings.configuration
        val detail = (configuration as? com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration)?.let { "uri=${it.uri}" } ?: configuration.toString()
        println("'${settings.name}' (${settings.type.displayName}) $detail" + if (runManager.selectedConfiguration === settings) " (selected)" else "")
      }
    },
  )

/** Host-to-client requests without a client: a JavaScript Debug configuration run (not debugged) asks a client that never connects. */
internal val jsClientCommands: Map<String, Command>
  get() = mapOf(
    "js-run-without-client" to { url ->
      // <URL>: a JavaScript Debug configuration on the URL, run under the registered runner while no client listens
      val type = com.intellij.execution.configurations.ConfigurationTypeUtil.findConfigurationType(com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType::class.java)
      val configuration = type.createTemplateConfiguration(project) as com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
      configuration.uri = url.trim()
      configuration.setGeneratedName()
      val executor = com.intellij.execution.executors.DefaultRunExecutor.getRunExecutorInstance()
      val runner = com.intellij.openapi.extensions.ExtensionPointName<com.intellij.execution.runners.ProgramRunner<*>>("com.intellij.programRunner").extensionList
        .filterIsInstance<com.intellij.javascript.debugger.execution.JavaScriptDebugRunner>().first { it.canRun(executor.id, configuration) }
      val before = synchronized(Host.events) { Host.events.size }
      val started = System.currentTimeMillis()
      runner.execute(com.intellij.execution.runners.ExecutionEnvironment(project, executor, runner, configuration))
      Background.waitUntil(60) { synchronized(Host.events) { Host.events.drop(before).any { it.startsWith("Cannot run") } } }
      println("(${(System.currentTimeMillis() - started) / 1000} s)")
    },
  )
