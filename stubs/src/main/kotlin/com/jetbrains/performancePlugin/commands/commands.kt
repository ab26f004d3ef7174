// Stand-in for the performance-testing plug-in: its commands. The host's own commands tell what they were asked to
// do (%goto moves the caret of the selected editor); the profiler ones start and stop the client's profiling.
package com.jetbrains.performancePlugin.commands

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.playback.PlaybackContext
import com.intellij.openapi.ui.playback.commands.PlaybackCommandCoroutineAdapter
import com.intellij.usages.Usage
import com.sampullara.cli.Args
import com.sampullara.cli.Argument
import host.Host

abstract class PerformanceCommandCoroutineAdapter(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  abstract fun getName(): String

  /**
   * Always false in this stub, while the plug-in's adapter reports warm-up mode when the command
   * text holds its warm-up marker.
   */
  fun isWarmupMode(): Boolean = false

  fun extractCommandArgument(prefix: String): String = text.removePrefix(prefix).trim()
}

/**
 * Each subclass only logs its text here, while the plug-in's commands of these names carry out
 * their actions.
 */
abstract class HostCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) = Host.log("Host command: $text")
}

class CleanCaches(text: String, line: Int) : HostCommand(text, line)
class CloseAllTabsCommand(text: String, line: Int) : HostCommand(text, line)
class CodeAnalysisCommand(text: String, line: Int) : HostCommand(text, line)
class DelayTypeCommand(text: String, line: Int) : HostCommand(text, line)
class DoLocalInspection(text: String, line: Int) : HostCommand(text, line)
class ExecuteEditorActionCommand(text: String, line: Int) : HostCommand(text, line)
class ExpandEditorMenuCommand(text: String, line: Int) : HostCommand(text, line)
class ExpandMainMenuCommand(text: String, line: Int) : HostCommand(text, line)
class ExpandProjectViewCommand(text: String, line: Int) : HostCommand(text, line)
class FindInFilesCommand(text: String, line: Int) : HostCommand(text, line)
class FindUsagesInToolWindowCommand(text: String, line: Int) : HostCommand(text, line)
class IdeEditorKeyCommand(text: String, line: Int) : HostCommand(text, line)
class OpenProjectViewCommand(text: String, line: Int) : HostCommand(text, line)
class ReplaceTextCommand(text: String, line: Int) : HostCommand(text, line)
class ScrollEditorCommand(text: String, line: Int) : HostCommand(text, line)
class SearchEverywhereCommand(text: String, line: Int) : HostCommand(text, line)
class SelectCommand(text: String, line: Int) : HostCommand(text, line)
class TakeScreenshotCommand(text: String, line: Int) : HostCommand(text, line)
class WaitForFinishedCodeAnalysis(text: String, line: Int) : HostCommand(text, line)
class WaitForProjectViewCommand(text: String, line: Int) : HostCommand(text, line)

/** %goto <line> <column>: puts the caret of the selected editor there (both from 1). */
class GoToCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) {
    val (row, column) = text.split(' ').drop(1).map { it.toInt() }
    val editor = FileEditorManager.getInstance(context.project).selectedTextEditor ?: error("No editor is opened")
    val lines = editor.document.text.split('\n')
    editor.caretOffset = lines.take(row - 1).sumOf { it.length + 1 } + column - 1
  }
}

/**
 * This and the stop command only log here; the plug-in's commands start and stop a profiler.
 */
class StartProfileCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) = Host.log("Client profiling started: $text")
}

class StopProfileCommand(text: String, line: Int) : PlaybackCommandCoroutineAdapter(text, line) {
  override suspend fun doExecute(context: PlaybackContext) = Host.log("Client profiling stopped: $text")
}

abstract class WaitForReOpenedFileCommand(text: String, line: Int) : PerformanceCommandCoroutineAdapter(text, line)

class OpenFileCommandOptions {
  @field:Argument
  var file: String = ""

  @field:Argument
  var useNewWaitForCodeAnalysisCode: Boolean = false
}

object OpenFileCommand {
  /** The options of "-file <path> [-useNewWaitForCodeAnalysisCode]"; null where the argument is a plain path. */
  @JvmStatic
  fun getOptions(argument: String): OpenFileCommandOptions? =
    if (!argument.startsWith("-")) null else OpenFileCommandOptions().also { Args.parse(it, argument.split(' ').toTypedArray()) }
}

class FindUsagesArguments {
  @field:Argument
  var position: String? = null

  @field:Argument
  var expectedName: String? = null

  @field:Argument
  var scope: String? = null
}

object FindUsagesDumper {
  @JvmStatic
  fun storeMetricsDumpFoundUsages(usages: MutableList<Usage>, project: Project) {
    Host.log("Found usages: ${usages.size}")
    usages.forEach { Host.log("  $it") }
  }
}
