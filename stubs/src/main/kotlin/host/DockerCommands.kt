// Stand-in for the host platform: the launcher's commands for Dockerfile editing, and the host states they set.
package host

import com.intellij.docker.DockerFileSearch
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.nio.file.Path

internal val dockerCommands: Map<String, Command>
  get() = mapOf(
    "inspect" to { path ->
      val problems = CodeInsight.inspect(psiFile(path))
      println("${problems.size} problem(s) in $path")
      problems.forEach { println("  $it") }
    },
    "fix" to { argument ->
      val (path, line, name) = argument.split(' ', limit = 3)
      val offered = CodeInsight.inspect(psiFile(path)).filter { it.line == line.toInt() }
        .flatMap { problem -> problem.descriptor.fixes.map { problem to it } }.distinctBy { it.second }
      val (problem, fix) = offered.getOrNull((name.toIntOrNull() ?: 0) - 1) ?: offered.firstOrNull { it.second.name.equals(name, ignoreCase = true) }
                           ?: error("no fix '$name' on line $line of $path; offered: ${offered.map { it.second.name }}")
      CodeInsight.applyFix(project, problem, fix)
      println("Applied '${fix.name}'; $path now reads:")
      print(psiFile(path).text)
    },
    "complete" to { argument ->
      val (path, position) = argument.split(' ', limit = 2)
      val file = psiFile(path)
      println("Completion at $path $position: ${CodeInsight.complete(file, offset(file, position)).joinToString(", ")}")
    },
    "find-usages" to { argument ->
      val (path, position) = argument.split(' ', limit = 2)
      val file = psiFile(path)
      val found = CodeInsight.findUsages(file, offset(file, position))
      if (found == null) println("Nothing to find usages of at $path $position")
      else {
        println("Usages of ${found.target}: ${found.usages.size}")
        found.usages.forEach { println("  ${CodeInsight.lineOf(file, it.textRange.startOffset)}: ${it.text}") }
      }
    },
    "banner" to { argument ->
      val (path, click) = argument.split(" click ", limit = 2).let { it[0] to it.getOrNull(1) }
      val banners = CodeInsight.banners(project, file(path))
      if (banners.isEmpty()) println("No banner on $path")
      for (banner in banners) {
        println("Banner on $path (${banner.status}): ${banner.text}")
        banner.actions.keys.forEachIndexed { index, link -> println("  ${index + 1}. [$link]") }
        if (click != null) {
          val link = banner.actions.keys.elementAtOrNull((click.toIntOrNull() ?: 0) - 1) ?: click
          println("Clicked [$link]")
          (banner.actions[link] ?: error("no link '$click'")).run()
        }
      }
    },
    "dockerfiles" to {
      val files = service<DockerFileSearch>().getDockerFiles(project)
      println("Dockerfiles: ${files.size}")
      files.forEach { println("  " + Path.of(project.basePath).relativize(it.toNioPath())) }
    },
    "docker-image" to { name -> DockerEngine.addImage(name) },
    "shell-plugin" to { state ->
      val enabled = mapOf("missing" to null, "disabled" to false, "enabled" to true)
      require(state in enabled) { "shell-plugin missing|disabled|enabled" }
      PluginManagerCore.setPluginState(PluginId.getId("com.jetbrains.sh"), enabled[state])
      println("Shell plug-in: $state")
    },
    "dumb" to { state ->
      DumbService.getInstance(project).setDumb(state == "on")
      println("Dumb mode: $state")
    },
  )

private fun Launcher.psiFile(path: String): PsiFile = PsiManager.getInstance(project).findFile(file(path))

/** `line:column`, both from 1, or an offset. */
private fun offset(file: PsiFile, position: String): Int {
  if (':' !in position) return position.toInt()
  val (line, column) = position.split(':').map { it.toInt() }
  return file.text.lineSequence().take(line - 1).sumOf { it.length + 1 } + column - 1
}
