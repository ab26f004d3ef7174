// Stand-in for the host platform: the launcher. It reads plugin.xml, opens a project folder and runs the commands
// given on the command line (or in a script file named with a leading @), one host mechanism a command.
package host

import com.intellij.database.util.DbePromoProvider
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.nonModalWelcomeScreen.backend.WelcomeScreenToolwindowFeatureBackend
import com.intellij.swagger.core.codegen.autoImport.GeneratedCodeProcessor
import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess

/** A launcher command: what it does with the rest of its line. */
typealias Command = Launcher.(String) -> Unit

/** The commands of every joined part. */
private val commands: Map<String, Command> = baseCommands + editorCommands + dockerCommands + dockerRunCommands + consentCommands + databaseCommands +
  completionChecksCommands + perfScriptCommands + gitHubActionsCommands + cwmCommands + jsDebugCommands + jsConsoleCommands + jsBrowserCommands +
  jsSourceMapCommands + jsSettingsCommands + jsConfigCommands + jsClientCommands + jsLinksCommands + jsScriptsCommands + jsSplitCommands +
  jsCoverageCommands

private val baseCommands: Map<String, Command>
  get() = mapOf(
    "action" to { argument ->
      val (id, path) = argument.split(' ', limit = 2).let { it[0] to it.getOrNull(1) }
      invoke(ActionManager.getInstance().getAction(id) ?: error("no action $id"), dataContext(path?.let(::file)))
    },
    "input" to { Host.answer(it) },
    "welcome-feature" to { key ->
      WelcomeScreenToolwindowFeatureBackend.EP_NAME.extensionList.filter { it.featureKey == key }.forEach { it.onFeatureOpened(project) }
    },
    "import-generated" to { path ->
      val root = file(path)
      val processors = ExtensionPointName<GeneratedCodeProcessor>("com.intellij.swagger.generatedCodeProcessor").extensionList
      val processor = processors.firstOrNull { it.canImport(root, project) }
      if (processor == null) println("No importer can import $path")
      else processor.importToProject(root, project).also { println("Imported $path with ${processor.presentableName}") }
    },
    "promo" to { argument ->
      val provider = project.service<DbePromoProvider>()
      println("Promo button: ${provider.promoButtonText ?: "(none)"}")
      if (argument == "click") provider.executePromoButtonAction(dataContext())
    },
  )

class Launcher(val project: Project) {
  init {
    PluginXml.load()
  }

  fun file(path: String): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.basePath).resolve(path)) ?: error("no file $path")

  /** The editor open in the launcher (command open), with its file. */
  var editor: OpenEditor? = null

  /** What an action sees: the project, the file, and the open editor when the action is on its file. */
  fun dataContext(file: VirtualFile? = null) = DataContext {
    val inEditor = editor?.takeIf { file == null || it.file == file }
    // Any other key gives null here, while the IDE's data context also answers many more, such as
    // the editor's PSI file.
    when (it) {
      CommonDataKeys.PROJECT.name -> project
      CommonDataKeys.VIRTUAL_FILE.name -> file ?: inEditor?.file
      CommonDataKeys.EDITOR.name -> inEditor?.editor
      else -> null
    }
  }

  /** Updates the action as the host does before showing it, and performs it when it is enabled and visible. */
  fun invoke(action: AnAction, dataContext: DataContext, place: String = "launcher"): AnActionEvent {
    val event = update(action, dataContext, place)
    if (event.presentation.isEnabledAndVisible) action.actionPerformed(event)
    return event
  }

  /** Updates the action and prints its presentation. */
  fun update(action: AnAction, dataContext: DataContext, place: String = "launcher"): AnActionEvent {
    val event = AnActionEvent(dataContext, action.templatePresentation.clone(), place)
    action.update(event)
    val presentation = event.presentation
    println("[${presentation.text}] enabled=${presentation.isEnabled} visible=${presentation.isVisible}" +
            (presentation.description?.let { " description=$it" } ?: ""))
    return event
  }

  fun run(command: String) {
    val words = command.trim().split(Regex("\\s+"), limit = 2)
    val handler = commands[words[0]] ?: error("unknown command: $command")
    handler(this, words.getOrElse(1) { "" })
  }

  companion object {
    @JvmStatic
    fun main(args: Array<String>) {
      if (args.isEmpty()) {
        System.err.println("usage: Launcher <project folder> <command>... (or @script with one command a line)")
        exitProcess(2)
      }
      System.setProperty("java.awt.headless", "true")
      val folder = Files.createDirectories(Path.of(args[0]))
      val launcher = Launcher(Project(folder))
      val commands = args.drop(1).flatMap {
        if (it.startsWith("@")) Files.readAllLines(Path.of(it.substring(1))).filter { line -> line.isNotBlank() && !line.startsWith("#") }
        else listOf(it)
      }
      var failed = false
      for (command in commands) {
        println("> $command")
        try {
          launcher.run(command)
        }
        catch (e: Exception) {
          failed = true
          println("error: ${e.message ?: e}")
        }
        Background.awaitIdle()
      }
      launcher.project.dispose()
      exitProcess(if (failed) 1 else 0)
    }
  }
}
