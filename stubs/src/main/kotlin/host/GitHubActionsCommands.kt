// Stand-in for the host platform: the launcher's commands for GitHub Actions support (the local GitHub server, the
// project's opening with its workflow files in editors, and the actions catalog's calls).
package host

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionFileNotFoundException
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionName
import com.intellij.vcs.github.ultimate.features.cache.GitHubActionsCatalog
import com.intellij.vcs.github.ultimate.features.cache.metadata.GitHubActionMetadata
import com.intellij.vcs.github.ultimate.features.cache.state.GitHubActionsCache
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.github.extensions.isGithubActionsFile
import java.nio.file.Files
import java.nio.file.Path

internal val gitHubActionsCommands: Map<String, Command>
  get() = mapOf(
    "gha-server" to { folder ->
      val server = GitHubServer.start(Path.of(folder))
      println("GitHub server on ${server.url} serves $folder")
    },
    "gha-open" to { _ ->
      println("Stored state: " + (GitHubActions.stateFile(project).takeIf { Files.exists(it) } ?: "none"))
      GitHubActions.openProject(project).forEach { (file, lines) ->
        println("Workflow ${file.name}:")
        lines.forEach { println("  $it") }
      }
      GitHubActions.cacheLines(project).forEach(::println)
    },
    "gha-actions" to { _ ->
      catalog().getAllActions().sortedBy { it.value }.forEach { println(it.value) }
    },
    "gha-versions" to { name ->
      println("$name: " + catalog().getVersions(GitHubActionName(name)).sorted().joinToString(" ").ifEmpty { "(no versions)" })
    },
    "gha-metadata" to { reference ->
      println(GitHubActions.resolve(project, reference, wait = true))
    },
    "gha-local" to { reference ->
      val line = GitHubActions.resolve(project, reference, wait = true)
      println(line)
      println("  the reference of that file: " + GitHubActions.localFileReference(project, reference))
    },
    "gha-clear" to { _ ->
      catalog().clearCache()
      println("Cache cleared")
      GitHubActions.cacheLines(project).forEach(::println)
    },
    "gha-reload" to { argument ->
      val file = Path.of(project.basePath).resolve(argument).normalize()
      if (Files.isRegularFile(file)) {
        catalog().reloadLocalActionEntry(LocalFileSystem.getInstance().findFileByNioFile(file)!!)
        project.container.awaitCoroutines()
        println("Reloaded local action file $argument")
      }
      else {
        val metadata = runBlocking { catalog().reloadActionData(argument) }
        println(if (metadata != null) GitHubActions.describe(metadata) else "$argument: not found")
      }
      GitHubActions.cacheLines(project).forEach(::println)
    },
    "gha-requests" to { _ ->
      val requests = GitHubServer.current?.requests ?: error("no GitHub server is running")
      synchronized(requests) {
        requests.sorted().forEach { println(it) }
        println("(${requests.size} requests)")
        requests.clear()
      }
    },
  )

private fun Launcher.catalog() = project.service<GitHubActionsCatalog>()

/** What the host does for GitHub Actions files, and how the launcher prints the catalog's answers. */
object GitHubActions {
  private val USES = Regex("""^\s*(?:-\s*)?uses:\s*(\S+)""")

  fun stateFile(project: Project): Path = StateStore.file(project, GitHubActionsCache::class.java)!!

  /**
   * Opens the project as the host does: makes the preloaded project services, opens the workflow files in editors and
   * highlights them; the GitHub plug-in's highlighting asks the catalog for the metadata of each `uses:`. Returns
   * what the first highlighting found for each workflow, after the project's background work has ended.
   */
  fun openProject(project: Project): Map<VirtualFile, List<String>> {
    // Only the preloaded services are made here; the host's opening of a project also runs its
    // startup activities, which this skips.
    PluginXml.preloadedProjectServices.forEach { project.getService(Class.forName(it)) }
    val workflows = FilenameIndex.getVirtualFilesByName("workflows", GlobalSearchScope.projectScope(project))
      .flatMap { folder -> Files.list(folder.toNioPath()).use { it.sorted().toList() } }
      .mapNotNull { LocalFileSystem.getInstance().findFileByNioFile(it) }
      .filter { it.isGithubActionsFile() }
    val found = workflows.associateWith { file ->
      FileEditorManager.getInstance(project).openFile(file)
      uses(file).map { resolve(project, it, wait = false) }
    }
    project.container.awaitCoroutines()
    return found
  }

  /** The `uses:` values of a workflow file. */
  fun uses(file: VirtualFile): List<String> = file.contentsToString().lines().mapNotNull { USES.find(it)?.groupValues?.get(1) }

  /** Asks the catalog for the reference's metadata; with [wait], once more after the load it started has ended. */
  fun resolve(project: Project, reference: String, wait: Boolean): String {
    val catalog = project.service<GitHubActionsCatalog>()
    return try {
      val metadata = catalog.resolveActionMetadata(reference)
                     ?: if (wait) project.container.awaitCoroutines().let { catalog.resolveActionMetadata(reference) } else null
      metadata?.let(::describe) ?: "$reference: not loaded yet (loading)"
    }
    catch (e: GitHubActionFileNotFoundException) {
      "$reference: not found: ${e.message}"
    }
  }

  fun localFileReference(project: Project, reference: String): String {
    val catalog = project.service<GitHubActionsCatalog>()
    val url = catalog.resolveActionMetadata(reference)?.fileUrl ?: return "(none)"
    return project.service<com.intellij.vcs.github.ultimate.features.cache.providers.LocalFilesProvider>().constructFileReference(url).value
  }

  fun describe(metadata: GitHubActionMetadata): String = buildString {
    append("${metadata.reference.value}: ${metadata.name ?: "(no name)"} - ${metadata.description ?: "(no description)"}")
    append("\n    file: ${metadata.fileUrl}")
    metadata.inputs.values.forEach {
      append("\n    input ${it.name}${if (it.required) " (required)" else ""}${it.default?.let { d -> " = $d" } ?: ""}${it.description?.let { d -> ": $d" } ?: ""}")
    }
    metadata.outputs.values.forEach { append("\n    output ${it.name}${it.description?.let { d -> ": $d" } ?: ""}") }
  }

  /** The cache's persisted state: each action with its versions, and each reference with its file or failure. */
  fun cacheLines(project: Project): List<String> {
    val state = (project.service<GitHubActionsCache>() as PersistentStateComponent<*>).state as
      com.intellij.vcs.github.ultimate.features.cache.state.InternalCacheState
    return listOf("Cache: ${state.actionsAndVersions.size} actions, ${state.referenceAndResult.size} files") +
           state.actionsAndVersions.entries.sortedBy { it.key.value }.map { (name, versions) ->
             "  ${name.value}: ${versions.sorted().joinToString(" ")}"
           } +
           state.referenceAndResult.entries.sortedBy { it.key }.map { (reference, result) ->
             "  $reference -> ${result.fileUrl ?: "failed: ${result.exception}"}"
           }
  }
}
