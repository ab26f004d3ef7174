// Stand-in for the host platform: the launcher's commands for run configurations: the run line markers of a file with
// their menus, run configurations from context, the run manager's configurations and the Docker servers.
package host

import com.intellij.docker.DockerCloudType
import com.intellij.execution.ProgramRunnerUtil
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.RunConfigurationProducer
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.lineMarker.RunLineMarkerContributor
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.remoteServer.configuration.RemoteServersManager

object RunLineMarkers {
  class Marker(val element: PsiElement, val line: Int, val info: RunLineMarkerContributor.Info) {
    val tooltip: String? get() = info.tooltipProvider.apply(element)
  }

  /** The run markers the contributors registered for the file's language put on its elements, in text order. */
  fun collect(file: PsiFile): List<Marker> {
    // Only contributors whose `language` attribute equals the file's language id are used. The
    // platform's language extensions also take contributors registered for the language's base
    // languages.
    val contributors = PluginXml.extensionPoint("com.intellij.runLineMarkerContributor")
      .filter { it.attributes["language"] == file.language.id }.map { it.instance as RunLineMarkerContributor }
    return CodeInsight.descendants(file).flatMap { element ->
      contributors.mapNotNull { it.getInfo(element) }.map { Marker(element, CodeInsight.lineOf(file, element.textRange.startOffset), it) }
    }
  }

  /** The configuration the registered producers make from the context; null where none does. */
  fun configurationFromContext(element: PsiElement): RunnerAndConfigurationSettings? =
    PluginXml.extensions<RunConfigurationProducer<*>>("com.intellij.runConfigurationProducer")
      .firstNotNullOfOrNull { it.createConfigurationFromContext(ConfigurationContext(element)) }
}

internal val dockerRunCommands: Map<String, Command>
  get() = mapOf(
    "markers" to { path ->
      val markers = RunLineMarkers.collect(psiFile(path))
      println("${markers.size} run marker(s) in $path")
      for (marker in markers) {
        println("  ${marker.line}: ${marker.element.text} [${marker.info.icon}] ${marker.tooltip}")
        printMenu(marker.info.actions, dataContext(file(path)), "    ")
      }
    },
    "marker" to { argument ->
      val (path, line) = argument.split(' ', limit = 2)
      val marker = RunLineMarkers.collect(psiFile(path)).firstOrNull { it.line == line.toInt() } ?: error("no run marker on line $line of $path")
      Menus.show(marker.tooltip.orEmpty(), DefaultActionGroup(*marker.info.actions), dataContext(file(path)))
    },
    "context" to { argument ->
      val (path, position) = argument.split(' ', limit = 2)
      val file = psiFile(path)
      val settings = RunLineMarkers.configurationFromContext(file.findElementAt(offset(file, position)) ?: error("nothing at $path $position"))
      if (settings == null) println("No run configuration from context at $path $position")
      else {
        RunManager.getInstance(project).setTemporaryConfiguration(settings)
        println("Run configuration from context at $path $position: ${describe(settings)}")
      }
    },
    "configs" to {
      val all = RunManager.getInstance(project).allSettings
      println("${all.size} run configuration(s)")
      all.forEach { println("  ${describe(it)}") }
    },
    "run-config" to { name ->
      val settings = RunManager.getInstance(project).findConfigurationByName(name) ?: error("no run configuration '$name'")
      ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance())
    },
    "docker-server" to { name ->
      val servers = RemoteServersManager.getInstance()
      servers.addServer(servers.createServer(DockerCloudType.getInstance(), name))
      println("Docker server '$name' added")
    },
  )

private fun Launcher.psiFile(path: String): PsiFile = PsiManager.getInstance(project).findFile(file(path))

/** `line` (its first non-blank character) or `line:column`, both from 1. */
private fun offset(file: PsiFile, position: String): Int {
  val (line, column) = position.split(':').map { it.toInt() }.let { it[0] to it.getOrNull(1) }
  val lines = file.text.lines()
  return lines.take(line - 1).sumOf { it.length + 1 } + (column?.minus(1) ?: lines[line - 1].indexOfFirst { !it.isWhitespace() }.coerceAtLeast(0))
}

private fun describe(settings: RunnerAndConfigurationSettings) =
  "'${settings.name}' (${settings.type.displayName}${if (settings.isTemporary) ", temporary" else ""}) ${settings.configuration}"

private fun printMenu(actions: Array<AnAction>, dataContext: DataContext, indent: String) {
  for (action in actions) {
    if (action is Separator) {
      println("$indent----")
      continue
    }
    val event = AnActionEvent(dataContext, action.templatePresentation.clone(), "gutter")
    action.update(event)
    println(indent + event.presentation.text + (if (action is ActionGroup && action.isPopup) " >" else ""))
    if (action is ActionGroup) printMenu(action.getChildren(event), dataContext, "$indent  ")
  }
}
